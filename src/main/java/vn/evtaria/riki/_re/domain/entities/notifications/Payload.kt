/*
 * Nullable ids and an ad URL attached to a notification, read from snake_case JSON keys.
 */
package vn.evtaria.riki._re.domain.entities.notifications

import com.google.gson.annotations.SerializedName

data class Payload(
    @SerializedName("id_course")
    val idCourse: Int?,
    @SerializedName("id_part")
    val idPart: Int?,
    @SerializedName("id_topic")
    val idTopic: Int?,
    @SerializedName("id_parent")
    val idParent: Int?,
    @SerializedName("url_ads")
    val urlAds: String?,
    @SerializedName("id_flashcard")
    val idTopicFlashcard: Int?
)

/*
 * Holds one document of a lesson video as Gson reads it; the JSON key videos fills listServers
 * with ItemServer entries, and id, document and completed use their own names as keys.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer

import com.google.gson.annotations.SerializedName

data class Document(
    val id: Int?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("active")
    val active: Int?,
    @SerializedName("video_url")
    val videoUrl: String?,
    @SerializedName("id_exercise")
    val idExercise: Int?,
    @SerializedName("id_flashcard")
    val idFlashcard: Int?,
    @SerializedName("videos")
    val listServers: List<ItemServer>?,
    val document: String?,
    val completed: Int?
)

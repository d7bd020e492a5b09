/*
 * Envelope for the lesson detail call, pairing a Status with optional LessonDetailData read from
 * the data key.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer

import com.google.gson.annotations.SerializedName

import vn.evtaria.riki._re.domain.entities.Status

data class LessonDetailResponse(
    @SerializedName("status")
    val status: Status,
    @SerializedName("data")
    val data: LessonDetailData?
)

/*
 * Holds one question parsed by Gson from JSON, with its text, media, type, score and nested
 * answers.
 */
package vn.evtaria.riki._re.domain.entities.testunit

import com.google.gson.annotations.SerializedName

/**
 * Point has no SerializedName, so Gson matches it to the JSON key point by field name.
 */
data class QuestionRS(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("audio")
    val audio: String?,
    @SerializedName("number_right_answer")
    val numberRightAnswer: Int?,
    @SerializedName("type")
    val type: Int?,
    val point: Int?,
    @SerializedName("answers")
    val answerRS: List<AnswerRS>?
)

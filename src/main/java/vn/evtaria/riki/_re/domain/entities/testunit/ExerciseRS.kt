/*
 * Holds an exercise parsed by Gson: shared text, image and audio, plus its nullable list of
 * questions.
 */
package vn.evtaria.riki._re.domain.entities.testunit

import com.google.gson.annotations.SerializedName

data class ExerciseRS(
    @SerializedName("text")
    val text: String?,
    @SerializedName("image")
    val image: String?,
    @SerializedName("audio")
    val audio: String?,
    @SerializedName("questions")
    val questions: List<QuestionRS>?
)

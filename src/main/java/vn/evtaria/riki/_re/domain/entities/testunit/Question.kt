/*
 * Holds one question alongside its group's text, image and audio; every field is nullable and
 * defaults to null.
 */
package vn.evtaria.riki._re.domain.entities.testunit

data class Question(
    val textGroup: String? = null,
    val imageGroup: String? = null,
    val audioGroup: String? = null,
    val id: Int? = null,
    val text: String? = null,
    val image: String? = null,
    val audio: String? = null,
    val numberRightAnswer: Int? = null,
    val type: Int? = null,
    val point: Int? = null,
    val answerRS: List<AnswerRS>? = null
)

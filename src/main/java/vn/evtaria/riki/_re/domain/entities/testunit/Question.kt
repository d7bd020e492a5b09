package vn.evtaria.riki._re.domain.entities.testunit

/**
 * Group text, image and audio sit beside the question's own; any may be null.
 */
data class Question(
    val textGroup: String?,
    val imageGroup: String?,
    val audioGroup: String?,
    val id: Int?,
    val text: String?,
    val image: String?,
    val audio: String?,
    val numberRightAnswer: Int?,
    val type: Int?,
    val point: Int?,
    val answerRS: List<AnswerRS>?
)

package vn.evtaria.riki._re.domain.entities.flashcard

/**
 * Flashcard để testing
 */
data class FlashCardTesting(
    val textQuestion:String?,
    val textCorrect:String?,
    var textA:String = "",
    var textB:String = "",
    var textC:String = "",
    var textD:String = "",
    var textUserSelected:String = ""
)

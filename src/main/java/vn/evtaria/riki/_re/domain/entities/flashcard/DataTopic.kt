package vn.evtaria.riki._re.domain.entities.flashcard

/**
 * Dữ liệu flashcard của topic
 */
data class DataTopic(
    val title:String?,
    val flashcards:List<FlashCard>?,
    val pass:Int?
)

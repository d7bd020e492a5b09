package vn.evtaria.riki._re.domain.entities.flashcard

/**
 * Danh mục flashcard
 */
data class CategoryFC(
    val title:String?,
    val topics:List<TopicFC>?
)

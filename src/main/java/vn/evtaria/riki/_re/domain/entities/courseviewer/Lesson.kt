package vn.evtaria.riki._re.domain.entities.courseviewer

import vn.evtaria.riki._re.domain.entities.testunit.ItemOfLesson

/**
 * Only progress can be reassigned. title and the item list stay fixed.
 */
data class Lesson(
    val title: String,
    var progress: Int?,
    val listItemOfLesson: List<ItemOfLesson>
)

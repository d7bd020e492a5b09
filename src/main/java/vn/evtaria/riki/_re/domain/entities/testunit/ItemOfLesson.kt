/*
 * Holds one lesson item with mutable progress and download state; isActive, idExercise and
 * idFlashcard default to -1, and wasDownloaded to false.
 */
package vn.evtaria.riki._re.domain.entities.testunit

import vn.evtaria.riki._re.domain.entities.courseviewer.ItemServer

data class ItemOfLesson(
    val id: Int?,
    val title: String?,
    val videoUrl: String?,
    val description: String?,
    val document: String?,
    var isActive: Int = -1,
    var idExercise: Int = -1,
    var idFlashcard: Int = -1,
    val listServers: List<ItemServer>?,
    var completed: Int?,
    var wasDownloaded: Boolean = false,
    var urlDownloaded : String = ""
)

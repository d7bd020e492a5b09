/*
 * Groups downloaded items under one id and course title.
 */
package vn.evtaria.riki._re.domain.entities.downloaded

data class GroupTyeDownload (
    val id: Int,
    val titleCourse: String,
    val listItem: List<DownloadedItem>
)

/*
 * Holds a downloaded entry's identifiers, url, type and owner.
 */
package vn.evtaria.riki._re.domain.entities.downloaded

data class DownloadedItem(
    val title: String,
    val id: Int,
    val url: String,
    val type: String,
    val idOfType: Int,
    val owner: String
) {
}

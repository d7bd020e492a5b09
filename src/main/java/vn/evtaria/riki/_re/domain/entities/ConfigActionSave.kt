/*
 * Holds an optional file path and an optional integer image resource.
 */
package vn.evtaria.riki._re.domain.entities

data class ConfigActionSave(
    val pathFile: String?,
    val resourcesImage: Int?
)

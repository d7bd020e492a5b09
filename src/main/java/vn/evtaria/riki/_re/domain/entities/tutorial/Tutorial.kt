/*
 * One tutorial entry with a nullable title and thumbnail, both matched by field name.
 */
package vn.evtaria.riki._re.domain.entities.tutorial

data class Tutorial(
    val title: String?,
    val thumbnail: String?
)

/*
 * Holds one part's score inside ExamResult.parts, read from JSON keys that match the property
 * names.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral.result

data class PartResult(
    val title: String?,
    val point: String?,
    val type: Int?
)

/*
 * Wraps a single non-null error string in an immutable value.
 */
package vn.evtaria.riki._re.domain.entities

data class ReportError(
    val error: String
)

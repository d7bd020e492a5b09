/*
 * Holds the title and point of one exam part listed in HistoryExamination.parts.
 */
package vn.evtaria.riki._re.domain.entities.testhistory

data class HistoryPartOfExam(
    val title: String?,
    val point: String?
)

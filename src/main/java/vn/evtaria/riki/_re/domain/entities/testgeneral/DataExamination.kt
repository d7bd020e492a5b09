/*
 * Holds an examination as a nullable list of its parts.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral

data class DataExamination(
    val listPartOfExamination: List<PartOfExamination>?
)

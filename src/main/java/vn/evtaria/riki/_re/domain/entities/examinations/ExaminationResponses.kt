/*
 * Pairs a reply's status with its examination data; both may be null.
 */
package vn.evtaria.riki._re.domain.entities.examinations

import vn.evtaria.riki._re.domain.entities.Status

class ExaminationResponses(
    val status: Status?,
    val data: DataExaminations?
)

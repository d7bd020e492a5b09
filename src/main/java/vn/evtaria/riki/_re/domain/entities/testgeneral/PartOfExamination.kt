/*
 * Describes one examination part: its timing, type, audio and point bounds, plus its questions as
 * ItemUnitTest items.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral

import vn.evtaria.riki._re.domain.entities.testunit.ItemUnitTest
import vn.evtaria.riki._re.domain.entities.testunit.Question

/**
 * Has the same fields as PartOfExaminationRS, but holds listItemQuestion in place of the exercise
 * list; only that list is declared non-null.
 */
data class PartOfExamination (
    val id: Int?,
    val title: String?,
    val duration: Int?,
    val type: Int?,
    val timeBreak: Int?,
    val audio: String?,
    val maxPointPart: Int?,
    val minPointPart: Int?,
    val listItemQuestion: List<ItemUnitTest<Question, String>>

)

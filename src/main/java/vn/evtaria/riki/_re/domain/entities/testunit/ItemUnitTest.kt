/*
 * Pairs a question of any type with the user's selected answer.
 */
package vn.evtaria.riki._re.domain.entities.testunit

data class ItemUnitTest<F, S>(
    var question: F,
    var answerUserSelected: S
)

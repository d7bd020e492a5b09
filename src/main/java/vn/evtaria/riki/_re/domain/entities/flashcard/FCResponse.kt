/*
 * Pairs a response status with flashcard category data; both may be null.
 */
package vn.evtaria.riki._re.domain.entities.flashcard

import vn.evtaria.riki._re.domain.entities.Status

data class FCResponse(
    val status:Status?,
    val data:DataFC?
)

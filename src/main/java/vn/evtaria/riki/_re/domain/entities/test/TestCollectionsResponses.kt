/*
 * The top-level test collection reply: a Status plus the test data, both nullable.
 */
package vn.evtaria.riki._re.domain.entities.test

import vn.evtaria.riki._re.domain.entities.Status

data class TestCollectionsResponses(
    val status: Status?,
    val data: DataTest?
)

/*
 * Wraps test data, declared non-null, with a status that may be null.
 */
package vn.evtaria.riki._re.domain.entities.testgeneral

import vn.evtaria.riki._re.domain.entities.Status

data class TestGeneralResponses(
        val status: Status?,
        val data: TestGeneralDataRS
)

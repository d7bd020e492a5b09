/*
 * Top-level test history response pairing a Status with a DataHistory, either of which may be
 * null.
 */
package vn.evtaria.riki._re.domain.entities.testhistory

import vn.evtaria.riki._re.domain.entities.Status

data class TestHistoryResponses(val status: Status?, val data: DataHistory?)

/*
 * The top-level ranking reply, pairing a Status with the ranking data; both may be null.
 */
package vn.evtaria.riki._re.domain.entities.ranking

import vn.evtaria.riki._re.domain.entities.Status

data class RankingResponses(
    val status: Status?,
    val data: RankData?
)

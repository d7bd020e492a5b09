/*
 * Pairs a Status with guide data, both matched by field name and nullable.
 */
package vn.evtaria.riki._re.domain.entities.tutorial

import vn.evtaria.riki._re.domain.entities.Status

data class GuideResponse(
    val status: Status?,
    val data: GuideData?
)

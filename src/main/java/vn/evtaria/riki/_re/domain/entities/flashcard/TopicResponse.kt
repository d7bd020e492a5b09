/*
 * Pairs a Status with a DataTopic payload for topic responses.
 */
package vn.evtaria.riki._re.domain.entities.flashcard

import vn.evtaria.riki._re.domain.entities.Status

data class TopicResponse (
    val status: Status?,
    val data: DataTopic?
)

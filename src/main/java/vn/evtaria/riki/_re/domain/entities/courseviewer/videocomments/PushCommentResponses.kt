/*
 * Pairs a Status with one Comment rather than a list.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer.videocomments

import vn.evtaria.riki._re.domain.entities.Status

data class PushCommentResponses(
    val status: Status?,
    val data: Comment?
)

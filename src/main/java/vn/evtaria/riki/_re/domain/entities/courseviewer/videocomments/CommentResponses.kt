/*
 * Pairs a Status with a DataComment; either may be null.
 */
package vn.evtaria.riki._re.domain.entities.courseviewer.videocomments

import vn.evtaria.riki._re.domain.entities.Status

data class CommentResponses(
    val status: Status?,
    val data: DataComment?
)

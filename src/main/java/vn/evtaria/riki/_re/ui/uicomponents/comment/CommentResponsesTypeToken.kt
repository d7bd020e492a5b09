/*
 * Gives Gson the concrete type for parsing JSON into CommentResponses.
 */
package vn.evtaria.riki._re.ui.uicomponents.comment

import com.google.gson.reflect.TypeToken
import vn.evtaria.riki._re.domain.entities.courseviewer.videocomments.CommentResponses

class CommentResponsesTypeToken :
    TypeToken<CommentResponses>()

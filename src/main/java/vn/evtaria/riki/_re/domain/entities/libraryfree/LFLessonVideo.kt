/*
 * Groups a titled, typed lesson video with its documents, which Gson fills from the documents
 * array as LFDocument objects.
 */
package vn.evtaria.riki._re.domain.entities.libraryfree

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LFLessonVideo (
    @SerializedName("title")
    @Expose
    val title: String?,
    @SerializedName("type")
    @Expose
    val type: String?,
    @SerializedName("documents")
    @Expose
    val documents: List<LFDocument>?
)

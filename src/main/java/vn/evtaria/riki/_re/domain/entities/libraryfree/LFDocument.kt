/*
 * Describes one document inside a lesson video: Gson reads its title, description and video_url,
 * and maps the videos array to ItemServer entries.
 */
package vn.evtaria.riki._re.domain.entities.libraryfree

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import vn.evtaria.riki._re.domain.entities.courseviewer.ItemServer

data class LFDocument (
    @SerializedName("title")
    @Expose
    val title: String?,
    @SerializedName("description")
    @Expose
    val description: String?,
    @SerializedName("video_url")
    @Expose
    val videoUrl: String?,
    @SerializedName("videos")
    val listServers: List<ItemServer>?
)

/*
 * Groups the online lists; banners and libraries map by property name, the other two by explicit
 * JSON keys.
 */
package vn.evtaria.riki._re.domain.entities.online

import com.google.gson.annotations.SerializedName

data class DataOnline(
    val banners: List<BannerOnline>?,
    @SerializedName("course_categories")
    val courseCategories: List<CourseCategory>?,
    val libraries: List<LibraryOnline>?,
    @SerializedName("recent_videos")
    val listRecentVideos: List<RecentVideo>?
)

package vn.evtaria.riki._re.domain.entities.flashcard

import com.google.gson.annotations.SerializedName

/**
 * Dữ liệu flashcard gồm các danh mục
 */
data class DataFC(
    val title:String?,
    @SerializedName("course_categories")
    val categories:List<CategoryFC>?
)

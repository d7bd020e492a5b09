/*
 * The ranking payload: a title plus the categories read from the JSON key categories.
 */
package vn.evtaria.riki._re.domain.entities.ranking

import com.google.gson.annotations.SerializedName

data class RankData (
    val title: String?,
    @SerializedName("categories")
    val listCategories: List<RankCategory>?
)

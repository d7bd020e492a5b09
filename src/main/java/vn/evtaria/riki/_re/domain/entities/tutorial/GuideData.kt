/*
 * Holds the tutorial list from the JSON tutorials key, which may be null.
 */
package vn.evtaria.riki._re.domain.entities.tutorial

import com.google.gson.annotations.SerializedName

data class GuideData(
    @SerializedName("tutorials")
    val listTutorials: MutableList<Tutorial>?
)

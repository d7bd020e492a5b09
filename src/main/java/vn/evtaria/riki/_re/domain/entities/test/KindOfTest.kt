/*
 * A kind of test with a title and its levels, read from the JSON key levels.
 */
package vn.evtaria.riki._re.domain.entities.test

import com.google.gson.annotations.SerializedName

data class KindOfTest(
    val title: String?,
    @SerializedName("levels")
    val listLevels: List<TestLevel>?
)

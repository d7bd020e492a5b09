/*
 * The test collection payload: kinds of test read from the JSON key examinations.
 */
package vn.evtaria.riki._re.domain.entities.test

import com.google.gson.annotations.SerializedName

data class DataTest(
    @SerializedName("examinations")
    val listKindOfTest: List<KindOfTest>?
)

/*
 * Gson-decoded title and content pair, either null when missing from the JSON.
 */
package vn.evtaria.riki._re.domain.entities.personal

import com.google.gson.annotations.SerializedName

data class Policy(
    @SerializedName("title")
    val title: String?,
    @SerializedName("content")
    val content: String?
)

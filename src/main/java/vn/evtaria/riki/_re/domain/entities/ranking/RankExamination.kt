/*
 * One examination within a category, holding its charts and serving as a picker entry.
 */
package vn.evtaria.riki._re.domain.entities.ranking

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class RankExamination(
    val title: String?,
    @SerializedName("charts")
    val listCharts: List<Chart>?
): IPickerViewData
{
    // A null title shows as an empty picker label.
    override fun getPickerViewText(): String {
       return this.title?:""
    }
}

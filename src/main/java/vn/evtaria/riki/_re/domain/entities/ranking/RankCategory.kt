/*
 * A ranking category that holds its examinations and can act as a picker option.
 */
package vn.evtaria.riki._re.domain.entities.ranking

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class RankCategory(
    val title: String?,
    @SerializedName("examinations")
    val listRankExam: List<RankExamination>?
): IPickerViewData {

    /**
     * The picker shows the title, or an empty string when the title is null.
     */
    override fun getPickerViewText(): String {
        return this.title?:""
    }
}

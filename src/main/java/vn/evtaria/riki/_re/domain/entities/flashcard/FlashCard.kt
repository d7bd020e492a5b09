package vn.evtaria.riki._re.domain.entities.flashcard

import com.google.gson.annotations.SerializedName

/**
 * Flashcard
 */

data class FlashCard(
    val name: String?,
    val audio: String?,
    @SerializedName("sino_vn")
    val sinoVn: String?,
    val description: String?,
    val furigana: String?,
    val image: String?
)

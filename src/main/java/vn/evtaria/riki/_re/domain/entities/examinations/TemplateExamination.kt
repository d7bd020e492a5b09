/*
 * Describes an examination template with its skills and lets it travel through an Android Parcel.
 * writeToParcel writes the fields in a fixed order, putting a 1 or 0 flag before each nullable
 * number and before the list, and CREATOR reads them back in exactly that order. Skills are nested
 * by calling Skill's own writer and creator, so both formats must stay in step.
 */
package vn.evtaria.riki._re.domain.entities.examinations

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TemplateExamination (
    val id: Int?,
    val title: String?,
    val duration: Int?,
    val happening: Int?,
    val time: String?,
    @SerializedName("skills") val listSkills: List<Skill>?
    ): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TemplateExamination> = object : Parcelable.Creator<TemplateExamination> {
            override fun createFromParcel(input: Parcel): TemplateExamination {
                // The read order must match writeToParcel: a flag of 0 means null, and no value
                // int follows it.
                val id = if (input.readInt() != 0) input.readInt() else null
                val title = input.readString()
                val duration = if (input.readInt() != 0) input.readInt() else null
                val happening = if (input.readInt() != 0) input.readInt() else null
                val time = input.readString()
                var listSkills: ArrayList<Skill>? = null
                // A nonzero flag is followed by a count and then that many Skill records; for
                // example, flag 1 and count 2 read two skills, while flag 0 leaves listSkills null
                // rather than empty.
                if (input.readInt() != 0) {
                    val count = input.readInt()
                    listSkills = ArrayList<Skill>(count).apply {
                        repeat(count) {
                            add(Skill.CREATOR.createFromParcel(input))
                        }
                    }
                }
                return TemplateExamination(id, title, duration, happening, time, listSkills)
            }

            override fun newArray(size: Int) = arrayOfNulls<TemplateExamination>(size)
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    // Nullable values are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            if (id != null) {
                writeInt(1)
                writeInt(id)
            } else {
                writeInt(0)
            }
            writeString(title)
            if (duration != null) {
                writeInt(1)
                writeInt(duration)
            } else {
                writeInt(0)
            }
            if (happening != null) {
                writeInt(1)
                writeInt(happening)
            } else {
                writeInt(0)
            }
            writeString(time)
            // An empty list still writes flag 1 and size 0, so it reads back as an empty list, not
            // null.
            listSkills?.run {
                writeInt(1)
                writeInt(size)
                forEach {
                    // Skill's writer ignores the flags argument.
                    it.writeToParcel(parcel, 0)
                }
            } ?: writeInt(0)
        }
    }
}

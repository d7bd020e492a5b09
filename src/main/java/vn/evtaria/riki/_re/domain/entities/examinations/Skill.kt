/*
 * Carries a skill's name, duration and type and lets Android pass it through a Parcel;
 * writeToParcel and CREATOR must keep the same field order and flags.
 */
package vn.evtaria.riki._re.domain.entities.examinations

import android.os.Parcel
import android.os.Parcelable

data class Skill (
    val name: String?,
    val duration: Int?,
    val type: Int?
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Skill> = object : Parcelable.Creator<Skill> {
            override fun createFromParcel(input: Parcel) = Skill(
                input.readString(),
                if (input.readInt() != 0) input.readInt() else null,
                if (input.readInt() != 0) input.readInt() else null
            )

            override fun newArray(size: Int) = arrayOfNulls<Skill>(size)
        }
    }

    /**
     * Zero: no file descriptors or special contents are flattened.
     */
    override fun describeContents(): Int {
        return 0
    }

    // Nullable numbers are written as a presence flag followed by the value
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(name)
            if (duration != null) {
                writeInt(1)
                writeInt(duration)
            } else {
                writeInt(0)
            }
            if (type != null) {
                writeInt(1)
                writeInt(type)
            } else {
                writeInt(0)
            }
        }
    }
}

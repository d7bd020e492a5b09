/*
 * Course category passed between Android components as a Parcelable, with fields that carry no
 * Gson annotations, so any JSON mapping goes by property name. writeToParcel and
 * Creator.createFromParcel must handle the same fields in the same order: id flag and value, then
 * title, type, course, image. Changing one side without the other shifts every later read.
 */
package vn.evtaria.riki._re.domain.entities.online

import android.os.Parcel
import android.os.Parcelable

data class CourseCategory(
    val id: Int?,
    val title: String?,
    val type: String?,
    val course: String?,
    val image: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A nullable Int is written as a presence flag followed by the value
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(title)
        parcel.writeString(type)
        parcel.writeString(course)
        parcel.writeString(image)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<CourseCategory> {
        override fun createFromParcel(parcel: Parcel): CourseCategory {
            // A zero flag yields null without reading a value, matching the write side; for
            // example, flag 1 followed by 7 gives id 7.
            return CourseCategory(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<CourseCategory?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CourseCategory> = Creator()
    }
}

/*
 * Holds one entry decoded by Gson, whose SerializedName keys map snake_case JSON fields, and
 * flattens it into an Android Parcel and back. writeToParcel and CREATOR.createFromParcel must
 * handle fields in the same order.
 */
package vn.evtaria.riki._re.domain.entities.online

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RecentVideo(
    val id: Int?,
    val title: String?,
    val thumbnail: String?,
    @SerializedName("current_time")
    val currentTime: Int,
    val course: String?,
    @SerializedName("id_part")
    val idPart: Int?,
    @SerializedName("id_course")
    val idCourse: Int?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {

        // Each nullable Int is written as a flag, 1 if present and 0 if null, followed by the
        // value only when present. For example, id = 7 writes 1 then 7, while null writes just 0.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }

        parcel.writeString(title)
        parcel.writeString(thumbnail)
        parcel.writeInt(currentTime)
        parcel.writeString(course)
        if (idPart != null) {
            parcel.writeInt(1)
            parcel.writeInt(idPart)
        } else {
            parcel.writeInt(0)
        }

        if (idCourse != null) {
            parcel.writeInt(1)
            parcel.writeInt(idCourse)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RecentVideo> {
        override fun createFromParcel(parcel: Parcel): RecentVideo {
            // Fields are read in exactly the order writeToParcel wrote them. A 0 flag yields null
            // without reading a value, so reordering either side shifts every later read.
            return RecentVideo(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                if (parcel.readInt() != 0) parcel.readInt() else null
            )
        }

        override fun newArray(size: Int): Array<RecentVideo?> {
            return arrayOfNulls(size)
        }
    }
}

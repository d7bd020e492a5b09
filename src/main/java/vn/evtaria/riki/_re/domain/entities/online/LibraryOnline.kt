/*
 * Library entry decoded from JSON by Gson and passed between Android components as a Parcelable.
 * writeToParcel writes id, title, numberVideo, thumbnail and type in that order.
 * Creator.createFromParcel reads them back in the same order, so adding, removing or reordering a
 * field must change both methods together.
 */
package vn.evtaria.riki._re.domain.entities.online

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LibraryOnline(
    @Expose
    @SerializedName("id")
    val id: Int?,
    @Expose
    @SerializedName("title")
    val title: String?,
    @Expose
    @SerializedName("number_video")
    val numberVideo: Int?,
    @Expose
    @SerializedName("thumbnail")
    val thumbnail: String?,
    @Expose
    @SerializedName("type")
    val type: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Nullable Ints are written as a presence flag followed by the value
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(title)
        // numberVideo uses the same flag scheme, so a null count writes only 0 and no value
        // follows it.
        if (numberVideo != null) {
            parcel.writeInt(1)
            parcel.writeInt(numberVideo)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(thumbnail)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<LibraryOnline> {
        override fun createFromParcel(parcel: Parcel): LibraryOnline {
            // Each readInt() != 0 consumes a flag, and the next int is read only when the flag is
            // nonzero; for example, 1 then 12 gives 12, and 0 gives null.
            return LibraryOnline(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LibraryOnline?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LibraryOnline> = Creator()
    }
}

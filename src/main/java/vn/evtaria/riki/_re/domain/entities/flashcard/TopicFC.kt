package vn.evtaria.riki._re.domain.entities.flashcard

import android.os.Parcel
import android.os.Parcelable

data class TopicFC(
    val id: Int? = null,
    val name: String? = null,
    val image: String? = null,
    var completed: Int? = null,
    // Every parameter has a default, so Gson builds topics through the no-argument constructor
    // and a topic from the server keeps typeFlashcard -1 instead of 0 (a video to the server).
    var typeFlashcard: Int = -1,
    // id của message thông báo
    var idNoti : Int? = null,
) : Parcelable {
    /**
     * Reads fields in writeToParcel's exact order. Each nullable Int arrives as a flag, where 0
     * means null and otherwise its value follows.
     */
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readInt(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Must stay in the constructor's read order. Null writes only the 0 flag, and non-null
        // writes 1 and then the value.
        id?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeString(name)
        parcel.writeString(image)
        completed?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        parcel.writeInt(typeFlashcard)
        idNoti?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopicFC> {
        override fun createFromParcel(parcel: Parcel): TopicFC {
            return TopicFC(parcel)
        }

        override fun newArray(size: Int): Array<TopicFC?> {
            return arrayOfNulls(size)
        }
    }
}

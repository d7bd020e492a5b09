/*
 * A test level that can be passed between Android components as a Parcel. writeToParcel and
 * Creator.createFromParcel must keep the same field order (id, title, level, type), and each
 * nullable Int is preceded by a 1/0 presence flag.
 */
package vn.evtaria.riki._re.domain.entities.test

import android.os.Parcel
import android.os.Parcelable

data class TestLevel (
    val id: Int?,
    val title: String?,
    val level: String?,
    val type: Int?
):Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // A present id writes the flag 1 and then the value, while null writes only 0, so an
            // id of 0 stays distinct from null.
            if (id != null) {
                writeInt(1)
                writeInt(id)
            } else {
                writeInt(0)
            }
            writeString(title)
            writeString(level)
            if (type != null) {
                writeInt(1)
                writeInt(type)
            } else {
                writeInt(0)
            }
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<TestLevel> {
        override fun createFromParcel(parcel: Parcel): TestLevel = TestLevel(
            parcel.readInt().let {
                when (it) {
                    0 -> null
                    else -> parcel.readInt()
                }
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let {
                when (it) {
                    0 -> null
                    else -> parcel.readInt()
                }
            }
        )
        override fun newArray(size: Int): Array<TestLevel?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TestLevel> = Creator()
    }
}

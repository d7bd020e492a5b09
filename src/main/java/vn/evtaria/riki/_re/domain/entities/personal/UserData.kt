/*
 * Profile fields decoded by Gson from JSON, all nullable, that can also travel through an Android
 * Parcel. writeToParcel writes the four strings in declaration order, and createFromParcel reads
 * them back in that same order, so the two must change together.
 */
package vn.evtaria.riki._re.domain.entities.personal

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserData(
    @SerializedName("name")
    val name: String?,

    @SerializedName("email")
    val email: String?,

    @SerializedName("phone")
    val phone: String?,

    @SerializedName("avatar")
    val avatar: String?

) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeString accepts null and readString returns it, so these strings need no presence
        // flags.
        parcel.writeString(name)
        parcel.writeString(email)
        parcel.writeString(phone)
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserData> {
        override fun createFromParcel(parcel: Parcel): UserData {
            return UserData(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<UserData?> {
            return arrayOfNulls(size)
        }
    }
}

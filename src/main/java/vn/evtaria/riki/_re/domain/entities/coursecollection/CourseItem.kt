/*
 * A course entry that Gson fills from JSON and that can be sent through an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the same ten fields in the same order, or
 * every field read after a mismatch is shifted.
 */
package vn.evtaria.riki._re.domain.entities.coursecollection

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseItem(
    @SerializedName("id")
    val id: Int?,

    @SerializedName("title")
    val title: String?,

    @SerializedName("thumbnail")
    val thumbnail: String?,

    @SerializedName("number_video")
    val numberVideo: Int?,

    @SerializedName("course_type")
    val courseType: String?,

    val level: Int?,

    @SerializedName("teachers")
    val teachers: List<String>?,

    val progress: Int?,

    @SerializedName("expired_at")
    val expiredAt: String?,

    val vip: Byte
) : Parcelable {
  constructor(parcel: Parcel) : this(
      parcel.readInt().let {
        // Each nullable Int starts with a flag. A flag of 0 means null with nothing after it, and
        // any other flag means the Int follows. So an id of 42 is read as 1, 42, and a null id is
        // read as just 0.
        if (it != 0) {
          parcel.readInt()
        } else {
          null
        }
      },
      parcel.readString(),
      parcel.readString(),
      parcel.readInt().let {
        if (it != 0) {
          parcel.readInt()
        } else {
          null
        }
      },
      parcel.readString(),
      parcel.readInt().let {
        if (it != 0) {
          parcel.readInt()
        } else {
          null
        }
      },
      parcel.createStringArrayList(),
      parcel.readInt().let {
        if (it != 0) {
          parcel.readInt()
        } else {
          null
        }
      },
      parcel.readString(),
      parcel.readByte()
  )

  //overrided

  override fun describeContents(): Int {
    // No file descriptors are written, so no content flags are reported.
    return 0
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Writes 1 and then the value, or only 0 when the value is null, to match the flag check in
    // the constructor.
    id?.also {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: parcel.writeInt(0)

    parcel.writeString(title)
    parcel.writeString(thumbnail)

    numberVideo?.also {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: parcel.writeInt(0)

    parcel.writeString(courseType)

    level?.also {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: parcel.writeInt(0)

    // A null list stays null through writeStringList and createStringArrayList.
    parcel.writeStringList(teachers)

    progress?.also {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: parcel.writeInt(0)
    parcel.writeString(expiredAt)
    parcel.writeByte(vip)
  }

  /**
   * Named CREATOR so the runtime finds it when it rebuilds items from a Parcel.
   */
  public companion object CREATOR : Parcelable.Creator<CourseItem> {
    override fun createFromParcel(parcel: Parcel): CourseItem {
      return CourseItem(parcel)
    }

    override fun newArray(size: Int): Array<CourseItem?> {
      return arrayOfNulls(size)
    }
  }
}

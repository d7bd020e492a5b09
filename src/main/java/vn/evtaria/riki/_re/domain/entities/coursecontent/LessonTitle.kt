/*
 * Lesson id and title, parsed by Gson and passed between Android components as a Parcelable. It
 * uses the same presence-flag layout for its nullable id as the other parcelable course entries.
 */
package vn.evtaria.riki._re.domain.entities.coursecontent

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LessonTitle(
    @SerializedName("id")
    val id: Int?,

    @SerializedName("title")
    val title: String?
) : Parcelable {
  constructor(parcel: Parcel) : this(
      parcel.readInt().let {
        when {
          // A flag of 0 marks a null id with no value after it. Any other flag means the id
          // follows, so the title is read only after that.
          it == 0 -> null
          else -> parcel.readInt()
        }
      },
      parcel.readString())
  override fun describeContents(): Int = 0
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    id?.also {
      parcel.writeInt(1)
      parcel.writeInt(it)
    } ?: parcel.writeInt(0)
    parcel.writeString(title)
  }
  companion object CREATOR : Parcelable.Creator<LessonTitle> {
    override fun createFromParcel(parcel: Parcel): LessonTitle {
      return LessonTitle(parcel)
    }
    override fun newArray(size: Int): Array<LessonTitle?> {
      return arrayOfNulls(size)
    }
  }
}

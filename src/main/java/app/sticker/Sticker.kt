/*
 * Parcelable sticker entry mapped by Gson, holding its image file name and emoji list, each
 * defaulting to empty.
 */
package app.sticker

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Sticker(
    @SerializedName("emojis") val emojis: List<String> = listOf(),
    @SerializedName("image_file") val imageFile: String = ""
) : Parcelable

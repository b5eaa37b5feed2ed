/*
 * Top-level Gson-mapped, Parcelable sticker document holding the two store links and the list of
 * sticker packs, each field defaulting to an empty value.
 */
package app.sticker

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StickerModal(
    @SerializedName("android_play_store_link") val androidPlayStoreLink: String = "",
    @SerializedName("ios_app_store_link") val iosAppStoreLink: String = "",
    @SerializedName("sticker_packs") val stickerPacks: List<StickerPack> = listOf()
) : Parcelable

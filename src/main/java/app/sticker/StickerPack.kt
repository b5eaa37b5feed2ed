/*
 * Parcelable description of one sticker pack mapped from JSON by Gson, where each SerializedName
 * key ties a property to its snake_case field and every Kotlin default is an empty string or list.
 * A pack nests its Sticker entries and is itself listed in StickerModal.stickerPacks, so the three
 * classes form one tree parsed in a single pass.
 */
package app.sticker

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StickerPack(
    @SerializedName("identifier") val identifier: String = "",
    @SerializedName("license_agreement_website") val licenseAgreementWebsite: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("privacy_policy_website") val privacyPolicyWebsite: String = "",
    @SerializedName("publisher") val publisher: String = "",
    @SerializedName("publisher_email") val publisherEmail: String = "",
    @SerializedName("publisher_website") val publisherWebsite: String = "",
    @SerializedName("stickers") val stickers: List<Sticker> = listOf(),
    @SerializedName("tray_image_file") val trayImageFile: String = ""
) : Parcelable

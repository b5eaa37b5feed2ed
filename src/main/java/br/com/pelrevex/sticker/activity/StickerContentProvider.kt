/*
 * Answers read-only content queries for sticker packs. query maps the URI's path segments to a
 * metadata cursor or a sticker-list cursor, and openAssetFile opens one listed file from assets.
 * Both reread the pack list through loadPacks on every call, and findPack picks one pack from it,
 * so nothing is cached between requests.
 */
package br.com.pelrevex.sticker.activity

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import app.sticker.StickerModal
import app.sticker.StickerPack

/**
 * Serves the packs of assets/contents.json to WhatsApp, as its sticker-provider contract reads them:
 * metadata[/identifier], stickers/identifier and stickers_asset/identifier/file.
 */
class StickerContentProvider : ContentProvider() {

    /**
     * Builds a new StickerRepository on each call; context!! throws if the provider has no context
     * yet.
     */
    private fun loadPacks(): StickerModal =
        StickerRepository(context!!.applicationContext as Application).loadStickerModal()

    private fun findPack(identifier: String): StickerPack? =
        loadPacks().stickerPacks.firstOrNull { it.identifier == identifier }

    /**
     * Returns true without loading anything, because the packs are read per request.
     */
    override fun onCreate() = true

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {
        val segments = uri.pathSegments
        return when {
            // Only the exact single segment metadata lists every pack.
            segments == listOf("metadata") -> packCursor(loadPacks())
            // metadata/id gives at most one row, and none for an unknown id.
            segments.size == 2 && segments[0] == "metadata" -> packCursor(loadPacks(), segments[1])
            segments.size == 2 && segments[0] == "stickers" ->
                MatrixCursor(arrayOf("sticker_file_name", "sticker_emoji")).apply {
                    // An unknown pack yields an empty cursor rather than an error. Emojis [a, b]
                    // become the one cell "a,b".
                    findPack(segments[1])?.stickers?.forEach { addRow(arrayOf(it.imageFile, it.emojis.joinToString(","))) }
                }
            else -> throw IllegalArgumentException("Unknown URI: $uri")
        }
    }

    /**
     * The columns and the addRow array below match by position, so adding or reordering a column
     * means changing both.
     */
    private fun packCursor(modal: StickerModal, identifier: String? = null) = MatrixCursor(
        arrayOf(
            "sticker_pack_identifier", "sticker_pack_name", "sticker_pack_publisher", "sticker_pack_icon",
            "android_play_store_link", "ios_app_download_link", "sticker_pack_publisher_email",
            "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "image_data_version", "whatsapp_will_not_cache_stickers",
            "animated_sticker_pack"
        )
    ).apply {
        modal.stickerPacks.filter { identifier == null || it.identifier == identifier }.forEach {
            // The last three cells are the same constants for every pack, filling
            // image_data_version, whatsapp_will_not_cache_stickers and animated_sticker_pack in
            // that order.
            addRow(arrayOf(
                it.identifier, it.name, it.publisher, it.trayImageFile, modal.androidPlayStoreLink,
                modal.iosAppStoreLink, it.publisherEmail, it.publisherWebsite, it.privacyPolicyWebsite,
                it.licenseAgreementWebsite, "1", 0, 0
            ))
        }
    }

    /** Opens a pack's tray or sticker file from assets/identifier/. */
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        val segments = uri.pathSegments
        // Only stickers_asset/identifier/file is served. Any other shape returns null, as do an
        // unknown pack and a file that is neither the tray image nor a listed sticker, so only
        // files the pack names are opened.
        if (segments.size != 3 || segments[0] != "stickers_asset") return null
        val (_, identifier, fileName) = segments
        val pack = findPack(identifier) ?: return null
        if (pack.trayImageFile != fileName && pack.stickers.none { it.imageFile == fileName }) return null
        return context!!.assets.openFd("$identifier/$fileName")
    }

    override fun getType(uri: Uri): String? = null

    /**
     * insert, delete and update all throw, so the provider stays read-only.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException()
}

/*
 * Declares posting a given StickerModal into a LiveData holder and loading one by direct return.
 */
package br.com.pelrevex.sticker.activity

import androidx.lifecycle.MutableLiveData
import app.sticker.StickerModal

interface StickerDataSource {
    fun postStickerModal(_stickList: MutableLiveData<StickerModal>, stickerModal: StickerModal)
    fun loadStickerModal(): StickerModal
}

/*
 * Holds the sticker modal for the UI as LiveData. loadPacks has the repository load the modal and
 * post it into the private mutable holder, and observers see it through the read-only packs.
 */
package br.com.pelrevex.sticker.activity.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.sticker.StickerModal
import br.com.pelrevex.sticker.activity.StickerRepository

class ViewModelSticker(
    app: Application
) : AndroidViewModel(app), LifecycleObserver {

    private val repository: StickerRepository = StickerRepository(app)

    private var mutablePacks = MutableLiveData<StickerModal>()
    val packs: LiveData<StickerModal> = mutablePacks

    fun loadPacks() {
        // The argument runs first, so loading happens on the caller's thread before the post.
        repository.postStickerModal(mutablePacks, repository.loadStickerModal())
    }
}

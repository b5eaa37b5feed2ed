/*
 * A data source backed by the app's assets. loadStickerModal reads contents.json and parses it
 * with Gson into a StickerModal. postStickerModal pushes a model into a LiveData owned by the
 * caller.
 */
package br.com.pelrevex.sticker.activity

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import app.sticker.StickerModal
import java.io.IOException

class StickerRepository(private val app: Application) : StickerDataSource {

    override fun postStickerModal(_stickList: MutableLiveData<StickerModal>, stickerModal: StickerModal) {
        // Assigning LiveData.value is only allowed on the main thread, so callers must invoke this
        // from it.
        _stickList.value = stickerModal
    }

    override fun loadStickerModal(): StickerModal {
        return try {
            val inputStream = app.assets.open("contents.json")
            val inputString = inputStream.bufferedReader().use {
                it.readText()
            }
            Gson().fromJson(
                inputString,
                StickerModal::class.java
            )
        } catch (e: IOException) {
            Log.d("ERROR", "contents.json file has some issues: ${e.message}", e)
            StickerModal()
        } catch (e: IllegalStateException) {
            Log.d("ERROR", "contents.json file has some issues: ${e.message}", e)
            StickerModal()
        }
    }
}

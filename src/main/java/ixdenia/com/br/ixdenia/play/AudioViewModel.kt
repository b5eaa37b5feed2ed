/*
 * Turns AudioPlayer callbacks into PlayState values posted to a LiveData for observers. The view
 * model is the player's listener, and the player is created lazily on the first play call.
 */
package ixdenia.com.br.ixdenia.play

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class AudioViewModel(private val app: Application) : AndroidViewModel(app), PlayerListener {

    fun getApp() = app
    private val player: PlayerController by lazy {
        AudioPlayer(context = getApp(), listener = this@AudioViewModel)
    }
    private var stateLive: MutableLiveData<PlayState> = MutableLiveData()
    val state: LiveData<PlayState> = stateLive

    override fun onError(ex: Exception) {
        stateLive.postValue(PlayState.Error(ex))
    }

    override fun showLoading(loading: Boolean) {
        stateLive.postValue(PlayState.Loading(loading))
    }

    override fun onCompletion() {
        stateLive.postValue(PlayState.Idle)
    }

    fun play(urlAudio: String) {
        try {
            // postValue lets callbacks from any thread update state, and Loading(true) is posted
            // before the player is prepared.
            stateLive.postValue(PlayState.Loading(true))
            this.player.play(urlAudio)
        } catch (e: Exception) {
            onError(e)
        }
    }

}

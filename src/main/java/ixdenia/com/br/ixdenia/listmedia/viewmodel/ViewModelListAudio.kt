/*
 * Exposes an audio list and audio search results as LiveData for the UI, handing every operation
 * to an injected FirestoreSource. Each public action passes this view model's own MutableLiveData
 * holders into the service, so results reach observers through those holders rather than through
 * return values.
 */
package ixdenia.com.br.ixdenia.listmedia.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.com.eldevia.core.model.Audio
import br.com.eldevia.services.fire.FirestoreSource
import ixdenia.com.br.ixdenia.utils.BaseViewModel
import org.koin.java.KoinJavaComponent.inject
import app.result.AudioItem
import app.result.Result

class ViewModelListAudio(app: Application) : BaseViewModel(app) {
    /**
     * The JvmName rename keeps this property's generated getter from colliding with the explicit
     * getFireService() below on the JVM; the service is resolved lazily from Koin on first access.
     */
    @get:JvmName("injectedFireService") private val fireService: FirestoreSource by inject(FirestoreSource::class.java)
    private val audios = MutableLiveData<Result<List<Audio>>>()
    private val searchResults = MutableLiveData<Result<List<AudioItem>>>()

    fun getAudios(): LiveData<Result<List<Audio>>> = audios
    fun getFireService(): FirestoreSource = fireService
    fun getSearchResults(): MutableLiveData<Result<List<AudioItem>>> = searchResults

    fun loadAudios(nome: String) {
        getFireService().loadAudios(audios, nome)
    }

    fun search(query: String) {
        // The audio list holder is passed along with the search holder, so search can read or
        // update both.
        getFireService().search(audios, searchResults, query)
    }

    fun observeAudios() {
        getFireService().forwardAudios(getAudios(), audios)
    }

    fun setLoading(loading: Boolean) {
        getFireService().postAudioLoading(audios, loading)
    }
}

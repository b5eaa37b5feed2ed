/*
 * Exposes the audio list to the UI as read-only LiveData of Result values. The data comes from a
 * DataSource that Koin injects under the FirestoreSource binding.
 */
package ixdenia.com.br.ixdenia.main.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.result.Result
import br.com.eldevia.core.model.Atual
import br.com.eldevia.core.model.Audio
import br.com.eldevia.services.fire.DataSource
import br.com.eldevia.services.fire.FirestoreSource
import ixdenia.com.br.ixdenia.utils.BaseViewModel
import org.koin.java.KoinJavaComponent.inject

class ViewModelMain(app: Application) : BaseViewModel(app) {

    private val fireService: DataSource by inject(FirestoreSource::class.java)
    private val audiosLive = MutableLiveData<Result<List<Audio>>>()
    private val atuals = MutableLiveData<Result<List<Atual>>>()

    fun loadAudios() {
        // The backing live data is handed to the source, so whatever the source posts there
        // reaches observers of audios.
        fireService.loadAudios(audiosLive)
    }

    val audios: LiveData<Result<List<Audio>>> get() = audiosLive
}

/*
 * Declares the data layer for news and audio lists. Every method returns nothing and takes the
 * MutableLiveData it posts Result-wrapped lists or loading flags into. forwardAudios pairs a
 * read-only source holder with a writable one, and search takes both the audio holder and a holder
 * of AudioItem results.
 */
package br.com.eldevia.services.fire

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.result.AudioItem
import app.result.Result
import br.com.eldevia.core.model.Atual
import br.com.eldevia.core.model.Audio

interface DataSource {
    fun loadNews(live: MutableLiveData<Result<List<Atual>>>)
    fun loadAudios(live: MutableLiveData<Result<List<Audio>>>, nome: String = "Ciro Gomes")
    fun postNewsLoading(_listNews: MutableLiveData<Result<List<Atual>>>, b: Boolean)
    fun search(live: MutableLiveData<Result<List<Audio>>>, search: MutableLiveData<Result<List<AudioItem>>>, query: String)
    fun forwardAudios(live: LiveData<Result<List<Audio>>>, _live: MutableLiveData<Result<List<Audio>>>)
    fun postAudioLoading(_listMedia: MutableLiveData<Result<List<Audio>>>, b: Boolean)
}

/*
 * Loads news and politician audios from Firestore into LiveData through snapshot listeners, and
 * filters the loaded audios for search. Each load attaches a listener whose callback rebuilds the
 * whole list on every snapshot and posts Result.Success, or Result.Failure on error. search and
 * forwardAudios read whatever the audio LiveData currently holds, so they only see data after a
 * snapshot has arrived. The loading methods post Result.Flag to signal progress, and destroyDb
 * terminates the shared Firestore instance when an observed lifecycle reaches ON_DESTROY.
 */
package br.com.eldevia.services.fire

import android.annotation.SuppressLint
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import app.result.AudioItem
import app.result.Result
import br.com.eldevia.core.model.Atual
import br.com.eldevia.core.model.Audio
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import java.util.ArrayList
import java.util.Locale

class FirestoreSource : DataSource {

    /**
     * Shared client for every query here; after destroyDb terminates it, this instance cannot run
     * further queries.
     */
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()

    override fun loadNews(live: MutableLiveData<Result<List<Atual>>>) {

        // Only active documents, newest "data" first; Firestore needs a composite index for an
        // equality filter combined with ordering on another field.
        db.collection("Principal")
            .orderBy("data", Query.Direction.DESCENDING)
            .whereEqualTo("ativo", true)
            .addSnapshotListener(NewsLoadCallback(live))


    }

    override fun loadAudios(live: MutableLiveData<Result<List<Audio>>>, nome: String) {

        // Audios come from the "audios" subcollection of the politician's document in "Politicos".
        db.collection("Politicos")
            .document(nome)
            .collection("audios")
            .whereEqualTo("ativo", true)
            .orderBy("data", Query.Direction.DESCENDING)
            .addSnapshotListener(AudioLoadCallback(live))


    }

    override fun postNewsLoading(
        _listNews: MutableLiveData<Result<List<Atual>>>,
        b: Boolean
    ) {
        // Flag(b) replaces any list held in the LiveData, so observers see the loading state
        // instead of data until the next snapshot posts.
        _listNews.postValue(Result.Flag(b))
    }

    @SuppressLint("DefaultLocale")
    override fun search(
        live: MutableLiveData<Result<List<Audio>>>,
        search: MutableLiveData<Result<List<AudioItem>>>,
        query: String
    ) {

        // Filters only when the audio LiveData already holds a Success; if it is null, a Flag or a
        // Failure, nothing is posted to search.
        live.value?.let {
            if (it is Result.Success) {
                // Case-insensitive substring match on brief or title: the query "Saúde" becomes
                // "saúde" and matches a brief "Plano de saúde".
                val lowerQuery = query.lowercase(Locale.getDefault())
                val filteredAudios = it.value.filter { audio ->
                    audio.brief().lowercase(Locale.getDefault()).contains(lowerQuery) ||
                            audio.title().lowercase(Locale.getDefault()).contains(lowerQuery)
                }.toMutableList()
                search.postValue(Result.Success(filteredAudios))
            }
        }

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroyDb() {

        db.terminate()

    }

    override fun forwardAudios(
        live: LiveData<Result<List<Audio>>>,
        _live: MutableLiveData<Result<List<Audio>>>
    ) {
        // Copies the current value as is, which may be null or a Flag, not only a Success.
        _live.postValue(live.value)
    }

    override fun postAudioLoading(
        _listMedia: MutableLiveData<Result<List<Audio>>>,
        b: Boolean
    ) {
        _listMedia.postValue(Result.Flag(b))
    }

    class NewsLoadCallback(private val live: MutableLiveData<Result<List<Atual>>>) : EventListener<QuerySnapshot> {

        override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {

            if (error == null) {

                // Built from the full snapshot on every event, so each post replaces the previous
                // list rather than adding changes to it.
                val list = ArrayList<Atual>()
                value?.documents?.forEach { doc ->

                    val atual = doc.toObject(Atual::class.java)

                    list.add(atual!!)

                }
                live.postValue(Result.Success(list))
            } else {
                error.also {
                    Log.e(
                        NewsLoadCallback::class.java.name,
                        it.message ?: ""
                    )
                    // Posting the error replaces any list the observers held before.
                    live.postValue(Result.Failure(it))
                }
            }
        }
    }

    class AudioLoadCallback(private val live: MutableLiveData<Result<List<Audio>>>) : EventListener<QuerySnapshot> {
        override fun onEvent(value: QuerySnapshot?, error: FirebaseFirestoreException?) {
            if (error == null) {
                val list = ArrayList<Audio>()
                value?.documents?.forEach {
                    Log.d("Audio", it.toString())
                    // A document whose conversion throws, including on the null check, is logged
                    // and skipped, so one bad audio does not drop the rest.
                    try {
                        val audio = it.toObject(Audio::class.java)

                        list.add(audio!!)
                    } catch (ex: Exception) {
                        Log.d("Audio", ex.toString())
                    }
                }
                // Posted even when empty, so observers still get a Success when no active audios
                // exist.
                live.postValue(Result.Success(list))
            } else {
                error.also {
                    Log.e(
                        AudioLoadCallback::class.java.name,
                        it.message ?: ""
                    )
                    live.postValue(Result.Failure(it))
                }
            }
        }
    }
}

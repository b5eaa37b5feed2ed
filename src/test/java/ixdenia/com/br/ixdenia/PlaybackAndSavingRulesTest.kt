/*
 * Checks rules of the playback and saving helpers without any screen. AudioPlayer must report
 * loading, errors and stopping through a PlayerListener, MediaSaver must name and report saved
 * files, and a ViewModel must cancel its coroutine work when cleared. The listener records each
 * callback as a string in events, so assertions compare the exact order of calls. MediaSaver
 * results arrive later, so those tests poll with idleUntil.
 */
package ixdenia.com.br.ixdenia

import android.net.Uri
import android.os.Environment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import br.com.eldevia.core.MediaDirectory
import br.com.eldevia.core.model.Audio
import ixdenia.com.br.ixdenia.news.viewmodel.ViewModelNews
import ixdenia.com.br.ixdenia.play.AudioPlayer
import ixdenia.com.br.ixdenia.play.PlayerListener
import ixdenia.com.br.ixdenia.utils.MediaSaver
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class PlaybackAndSavingRulesTest : AppTest() {

    private val events = mutableListOf<String>()
    private val listener = object : PlayerListener {
        override fun onError(ex: Exception) { events += "error" }
        override fun showLoading(loading: Boolean) { events += "loading $loading" }
        override fun onCompletion() { events += "done" }
    }

    /**
     * Writes a copy of the sample sound into the ringtones folder under the same file name the
     * player is asked for, so the tests can see whether the player uses this local copy.
     */
    private fun cachedRingtone(): File =
        File(app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), "cached.mp3").apply {
            parentFile!!.mkdirs()
            writeBytes(File("$MEDIA/audio1.mp3").readBytes())
            setExecutable(true)
        }

    @Test
    fun cachedFilePlaysWithoutDownloadAndASecondPlayStopsAndFreesThePlayer() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(cachedRingtone())),
            ShadowMediaPlayer.MediaInfo(60_000, 0))
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        val player = AudioPlayer(context = app, listener = listener)
        // The url's folder does not exist, so only the cached file with the same name can be
        // played.
        player.play("file:///missing/cached.mp3")
        idleUntil { events.isNotEmpty() }
        assertEquals(listOf("loading true"), events)
        player.play("file:///missing/cached.mp3")
        // A second play on the same player stops it, which reports loading false, and every
        // MediaPlayer it created ends in state END.
        assertEquals(listOf("loading true", "loading false"), events)
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END), players.map { it.state })
    }

    @Test
    fun aPlayerThatCannotOpenTheFileReportsAnError() {
        // Makes opening the cached file throw IOException, which must surface only as an onError
        // call, with no loading events.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.fromFile(cachedRingtone())), IOException("corrompido"))
        AudioPlayer(context = app, listener = listener).play("file:///missing/cached.mp3")
        assertEquals(listOf("error"), events)
    }

    private fun audio(title: String, image: String) =
        Audio(titulo = title, urlImagem = "file://${File("$MEDIA/$image").absolutePath}", urlAudio = "file://${File("$MEDIA/audio1.mp3").absolutePath}")

    @Test
    fun savedFilesAreNamedByTitleWithTheExtensionOfTheirKind() {
        val names = mutableListOf<String>()
        MediaSaver.downloadToFile(app, audio("um.dois", "news.gif"), MediaDirectory.PICTURE) { _, file -> names += file.name }
        MediaSaver.downloadToFile(app, audio("tres", "news.png"), MediaDirectory.PICTURE) { _, file -> names += file.name }
        MediaSaver.downloadToFile(app, audio("quatro", "news.png"), MediaDirectory.RINGTONES) { _, file -> names += file.name }
        idleUntil { names.size == 3 }
        // A dot in the title becomes an underscore. A gif picture keeps .gif, a png picture
        // becomes .jpeg, and a ringtone gets .mp3 whatever its image.
        assertEquals(setOf("um_dois.gif", "tres.jpeg", "quatro.mp3"), names.toSet())
    }

    @Test
    fun aSavedRingtoneIsReportedLaterWithoutHoldingTheCaller() {
        val results = mutableListOf<Pair<String, Boolean>>()
        MediaSaver.saveAudioAsync(app, "toque", File("$MEDIA/audio1.mp3")) { results += it }
        // The list is checked right after the call to show that the result is delivered later, not
        // inside saveAudioAsync.
        assertEquals(emptyList<Pair<String, Boolean>>(), results)
        idleUntil { results.isNotEmpty() }
        assertEquals(listOf("toque" to true), results)
    }

    @Test
    fun clearingAViewModelCancelsItsWork() {
        val store = ViewModelStore()
        val model = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))[ViewModelNews::class.java]
        // Launching in the model's coroutineContext makes its Job the parent, so clearing the
        // store cancels the child.
        val work = GlobalScope.launch(model.coroutineContext) { awaitCancellation() }
        store.clear()
        assertTrue(work.isCancelled)
    }

    @Test
    fun aPictureThatFailsToDownloadIsReportedAsNotSaved() {
        val results = mutableListOf<Pair<String, Boolean>>()
        // The second picture does not exist, so it is reported false while the first is true. The
        // comparison uses sets, so order is not assumed.
        MediaSaver.saveAllImages(app, listOf(audio("boa", "news.png"), audio("perdida", "nenhuma.png"))) { results += it }
        idleUntil { results.size == 2 }
        assertEquals(setOf("boa" to true, "perdida" to false), results.toSet())
    }
}

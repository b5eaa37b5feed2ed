package ixdenia.com.br.ixdenia

import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.result.Result
import br.com.eldevia.core.model.Audio
import br.com.eldevia.services.fire.FirestoreSource
import com.google.firebase.firestore.FirebaseFirestoreException
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.main.activity.MainActivity
import ixdenia.com.br.ixdenia.main.fragment.MainFragment
import ixdenia.com.br.ixdenia.main.viewmodel.ViewModelMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    override val data = """{"Politicos/Ciro Gomes/audios": {
        "1": {"id": "1", "titulo": "Velho", "ativo": true, "urlAudio": "file://./audio1.mp3", "urlImagem": "file://./audio1.png", "data": "2024-01-01T10:00:00.000Z"},
        "2": {"id": "2", "titulo": "Novo", "ativo": true, "urlAudio": "", "urlImagem": "file://./audio2.png", "data": "2024-03-01T10:00:00.000Z"},
        "3": {"id": "3", "titulo": "Inativo", "ativo": false, "data": "2024-02-01T10:00:00.000Z"}}}"""

    private lateinit var activity: MainActivity
    private lateinit var list: RecyclerView

    private fun start() {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        grantPermissions(activity)
        list = activity.findViewById(R.id.main_rc)
        idleUntil { list.childCount == 2 }
    }

    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun ringtone(name: String) = File(app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), name)

    @Test
    fun startShowsActiveAudiosNewestFirstAndHidesPlayWithoutSound() {
        start()
        assertEquals(2, list.adapter!!.itemCount)
        val newestPlay = row(0).findViewById<ImageView>(R.id.bt_item_player)
        assertEquals(View.GONE, newestPlay.visibility)
        assertFalse(newestPlay.isEnabled)
        assertEquals(View.VISIBLE, row(1).findViewById<View>(R.id.bt_item_player).visibility)
    }

    @Test
    fun failedLoadShowsOps() {
        start()
        val fragment = activity.supportFragmentManager.fragments.first { it is MainFragment }
        @Suppress("UNCHECKED_CAST")
        val live = fragment.getViewModel(ViewModelMain::class).audios as MutableLiveData<Result<List<Audio>>>
        FirestoreSource.AudioLoadCallback(live).onEvent(null, FirebaseFirestoreException("negado"))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.ops), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playDownloadsIntoRingtonesThenShowsStopUntilCompletion() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(ringtone("audio1.mp3"))),
            ShadowMediaPlayer.MediaInfo(500, 0))
        start()
        val play = row(1).findViewById<ImageView>(R.id.bt_item_player)
        play.performClick()
        idleUntil { ringtone("audio1.mp3").exists() && icon(play) == R.drawable.ic_stop }
        assertEquals(File("$MEDIA/audio1.mp3").length(), ringtone("audio1.mp3").length())
        assertEquals(R.drawable.ic_stop, icon(play))
        idleUntil { icon(play) == R.drawable.ic_play }
        assertEquals(R.drawable.ic_play, icon(play))
    }
}

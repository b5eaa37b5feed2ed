/*
 * Drives MainActivity and its MainFragment list against seeded records. It checks which audios
 * appear, the error toast on a failed load, playback into the ringtones folder, sharing, and
 * saving from the picture detail dialog. start builds the activity, grants permissions and waits
 * for two rows, the number of active records. row reads a row by adapter position, so position 0
 * is the newest record. The sharing tests read chooser intents recorded by the Robolectric
 * application shadow through nextChooser and chooserTarget, and each call takes one started
 * activity off the queue.
 */
package ixdenia.com.br.ixdenia

import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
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
import ixdenia.com.br.ixdenia.utils.MediaShareUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainScreenTest : AppTest() {

    /**
     * Of the three records the third is inactive and must not be listed. The second is the newest
     * and has an empty urlAudio, so it lands at position 0 without a play button.
     */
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
        // Two rows are expected because the inactive record is filtered out.
        idleUntil { list.childCount == 2 }
    }

    /**
     * findViewHolderForAdapterPosition returns null when no holder is bound at that position, and
     * the !! then fails the test.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    private fun icon(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun ringtone(name: String) = File(app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), name)

    @Test
    fun startShowsActiveAudiosNewestFirstAndHidesPlayWithoutSound() {
        start()
        assertEquals(2, list.adapter!!.itemCount)
        val newestPlay = row(0).findViewById<ImageView>(R.id.bt_item_player)
        assertEquals(View.GONE, newestPlay.visibility)
        // Besides being hidden, the play button must be disabled.
        assertFalse(newestPlay.isEnabled)
        assertEquals(View.VISIBLE, row(1).findViewById<View>(R.id.bt_item_player).visibility)
    }

    @Test
    fun failedLoadShowsOps() {
        start()
        val fragment = activity.supportFragmentManager.fragments.first { it is MainFragment }
        @Suppress("UNCHECKED_CAST")
        val live = fragment.getViewModel(ViewModelMain::class).audios as MutableLiveData<Result<List<Audio>>>
        // Calls the snapshot callback with a null snapshot and an exception, as a failed query
        // would, and the screen is expected to show the ops toast.
        FirestoreSource.AudioLoadCallback(live).onEvent(null, FirebaseFirestoreException("negado"))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.ops), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playDownloadsIntoRingtonesThenShowsStopUntilCompletion() {
        // The sound is registered under its ringtone path because playback opens the downloaded
        // copy, not the seeded url.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(ringtone("audio1.mp3"))),
            ShadowMediaPlayer.MediaInfo(500, 0))
        start()
        val play = row(1).findViewById<ImageView>(R.id.bt_item_player)
        play.performClick()
        val size = File("$MEDIA/audio1.mp3").length()
        // Comparing the length with the source file confirms the download finished before the icon
        // is checked.
        idleUntil { ringtone("audio1.mp3").length() == size }
        assertEquals(size, ringtone("audio1.mp3").length())
        assertEquals(R.drawable.ic_stop, icon(play))
        idleUntil { icon(play) == R.drawable.ic_play }
        assertEquals(R.drawable.ic_play, icon(play))
    }

    private fun nextChooser(): Intent {
        // peekNextStartedActivity waits without taking the intent, and nextStartedActivity then
        // removes it from the queue.
        idleUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser
    }

    @Suppress("DEPRECATION")
    private fun chooserTarget(): Intent = nextChooser().getParcelableExtra(Intent.EXTRA_INTENT)!!

    @Test
    fun shareWithoutSoundSendsThePictureAtOnce() {
        start()
        row(0).findViewById<View>(R.id.bt_item_share).performClick()
        val send = chooserTarget()
        assertEquals(Intent.ACTION_SEND, send.action)
        // The picture-only record shares the image at once, through a content URI under the app's
        // provider authority.
        assertEquals("image/png", send.type)
        @Suppress("DEPRECATION")
        val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("ixdenia.com.br.eldevia.provider", stream.authority)
    }

    @Test
    fun sharingFromOutsideAScreenOpensTheChooserInANewTask() {
        val audio = Audio(titulo = "Fora", urlImagem = "file://${File("$MEDIA/news.png").absolutePath}",
            urlAudio = "file://${File("$MEDIA/audio1.mp3").absolutePath}")
        // These calls get the application context instead of an activity, so the chooser must
        // carry FLAG_ACTIVITY_NEW_TASK to start.
        MediaShareUtils.downloadPicture(audio, app)
        assertTrue(nextChooser().flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        MediaShareUtils.downloadRingtone(audio, app)
        assertTrue(nextChooser().flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun shareWithSoundOffersBothAndSendsTheRingtone() {
        start()
        row(1).findViewById<View>(R.id.bt_item_share).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // For a record with sound the dialog also offers the image. Choosing the sound sends
        // audio/mp3 with the title as EXTRA_TEXT.
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.dialog_share_image).visibility)
        dialog.findViewById<View>(R.id.dialog_share_som).performClick()
        val send = chooserTarget()
        assertEquals("audio/mp3", send.type)
        assertEquals("Velho", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun pictureOpensDetailWhoseSaveStoresThePicture() {
        start()
        val picture = row(1).findViewById<ImageView>(R.id.img_item_player)
        idleUntil { picture.hasOnClickListeners() }
        picture.performClick()
        val detail = ShadowDialog.getLatestDialog()
        assertEquals("Velho", detail.findViewById<TextView>(R.id.dialog_principal_gif_title).text.toString())
        detail.findViewById<View>(R.id.dialog_principal_gif_save).performClick()
        val save = ShadowDialog.getLatestDialog()
        save.findViewById<View>(R.id.download_image).performClick()
        // The save dialog closing marks the end of the download, after which the toast and the
        // jpeg file are checked.
        idleUntil { !save.isShowing }
        assertEquals("Download Completo", ShadowToast.getTextOfLatestToast())
        assertTrue(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Velho.jpeg").exists())
    }
}

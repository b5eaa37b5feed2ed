/*
 * Drives ListAudiosActivity under Robolectric against seeded audio records. It checks the list,
 * search, playback, saving, sharing and the picture dialog, plus two lower-level helpers the
 * screen uses. data overrides the records supplied by the base class unless a test seeds its own.
 * start builds the activity with its extras and waits until every adapter item has an attached
 * row. titles and row read only the rows attached to the RecyclerView, matched by their title
 * view. The tests poll with idleUntil because loading, filtering, downloads and playback finish
 * asynchronously.
 */
package ixdenia.com.br.ixdenia

import android.app.SearchManager
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.result.AudioItem
import app.result.Result
import br.com.eldevia.core.model.Audio
import br.com.eldevia.services.fire.FirestoreSource
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.listmedia.activity.ListAudiosActivity
import ixdenia.com.br.ixdenia.utils.MediaShareUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ListAudiosTest : AppTest() {

    /**
     * There are three active records with different data fields, and the third has an empty
     * urlAudio, which the tests expect to hide its play button. Two records contain "bom" in some
     * letter case, one in the title and one in the summary, which the search tests rely on.
     */
    override val data = """{"Politicos/Ciro Gomes/audios": {
        "1": {"id": "1", "titulo": "Bom dia", "resumo": "Saudação", "ativo": true, "urlAudio": "file://./audio1.mp3", "urlImagem": "file://./audio1.png", "data": "2024-01-01T10:00:00.000Z"},
        "2": {"id": "2", "titulo": "Discurso", "resumo": "Um BOM trecho", "ativo": true, "urlAudio": "file://./audio2.mp3", "urlImagem": "file://./audio2.png", "data": "2024-03-01T10:00:00.000Z"},
        "3": {"id": "3", "titulo": "Cartaz", "resumo": "Só imagem", "ativo": true, "urlAudio": "", "urlImagem": "file://./audio3.png", "data": "2024-02-01T10:00:00.000Z"}}}"""

    private lateinit var controller: ActivityController<ListAudiosActivity>
    private lateinit var activity: ListAudiosActivity
    private lateinit var list: RecyclerView

    /**
     * The default intent passes "midias" as escolha, which is expected to set the action bar
     * title, and a colour resource for the bar.
     */
    private fun start(intent: Intent = Intent(app, ListAudiosActivity::class.java)
        .putExtra("escolha", "midias").putExtra("color", R.color.colorVermelho)) {
        controller = Robolectric.buildActivity(ListAudiosActivity::class.java, intent).setup()
        activity = controller.get()
        list = activity.findViewById(R.id.recente_activity_recycler)
        // Waiting until childCount equals itemCount makes sure every row is laid out before titles
        // and row read them.
        idleUntil { list.adapter != null && list.childCount == list.adapter!!.itemCount }
    }

    private fun titles() = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.dialog_title).text.toString()
    }

    /**
     * first throws NoSuchElementException when no attached row has the title, which fails the
     * test.
     */
    private fun row(title: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.dialog_title).text.toString() == title }

    @Test
    fun listShowsEveryAudioUnderTheChosenTitleAndColour() {
        start()
        assertEquals(app.getString(R.string.midias), activity.supportActionBar!!.title)
        assertEquals(ContextCompat.getColor(app, R.color.colorVermelho), barColour(activity))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.activity_recente_progress).visibility)
        // The expected order follows the data field, newest first.
        assertEquals(listOf("Discurso", "Cartaz", "Bom dia"), titles())
        val withoutSound = row("Cartaz")
        assertEquals("Só imagem", withoutSound.findViewById<TextView>(R.id.item_play_layout_resumo).text.toString())
        assertEquals(View.GONE, withoutSound.findViewById<View>(R.id.item_play_layout_play).visibility)
        assertEquals(app.getString(R.string.shared), withoutSound.findViewById<Button>(R.id.dialog_share).text.toString())
        // The picture-only row labels its share button with the shared string, while a row with
        // sound shows an empty label.
        assertEquals("", row("Bom dia").findViewById<Button>(R.id.dialog_share).text.toString())
    }

    @Test
    fun typingFiltersByTitleOrSummaryAndClosingRestoresTheList() {
        start()
        val search = activity.findViewById<SearchView>(R.id.search_view)
        search.isIconified = false
        search.setQuery("bom", false)
        // "bom" matches the title Bom dia and the summary "Um BOM trecho" ignoring case, so two
        // rows remain.
        idleUntil { list.childCount == 2 }
        assertEquals(setOf("Discurso", "Bom dia"), titles().toSet())
        val close = search.findViewById<View>(androidx.appcompat.R.id.search_close_btn)
        // Two clicks are needed because SearchView's close button first clears a non-empty query
        // and only then closes the search, after which the full list is expected back.
        close.performClick()
        close.performClick()
        idleUntil { list.childCount == 3 }
        assertEquals(3, list.childCount)
    }

    @Test
    fun aSearchIntentSearchesItsQuery() {
        start()
        // newIntent delivers an ACTION_SEARCH intent to the running activity, and its query
        // "cartaz" leaves one row.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "cartaz"))
        idleUntil { list.childCount == 1 }
        assertEquals(listOf("Cartaz"), titles())
    }

    @Test
    fun playShowsStopUntilTheSoundEndsAndSearchStillFiltersAfter() {
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), "audio1.mp3")
        // Registers a 500 ms sound for the path of the downloaded copy in the ringtones folder.
        // This lets the shadow player prepare and complete it, so the icon can go from stop back
        // to play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(file)), ShadowMediaPlayer.MediaInfo(500, 0))
        start()
        val play = row("Bom dia").findViewById<ImageView>(R.id.item_play_layout_play)
        play.performClick()
        // The icon switches to stop while playing and back to play on completion. The search that
        // follows checks that filtering still works after playback.
        idleUntil { shadowOf(play.drawable).createdFromResId == R.drawable.ic_stop }
        assertEquals(R.drawable.ic_stop, shadowOf(play.drawable).createdFromResId)
        idleUntil { shadowOf(play.drawable).createdFromResId == R.drawable.ic_play }
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)
        activity.findViewById<SearchView>(R.id.search_view).apply { isIconified = false }.setQuery("cartaz", false)
        idleUntil { list.childCount == 1 }
        assertEquals(listOf("Cartaz"), titles())
    }

    @Test
    fun aSoundThatCannotBeDownloadedShowsTheErrorAndThePlayIcon() {
        // Seeds a single record whose sound file does not exist, so the download fails and the ops
        // toast is expected.
        seed("""{"Politicos/Ciro Gomes/audios": {"9": {"id": "9", "titulo": "Perdido", "ativo": true,
            "urlAudio": "file://./sumiu.mp3", "urlImagem": "file://./audio1.png", "data": "2024-01-01T10:00:00.000Z"}}}""")
        start()
        val play = row("Perdido").findViewById<ImageView>(R.id.item_play_layout_play)
        play.performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.ops), ShadowToast.getTextOfLatestToast())
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)
    }

    @Test
    fun saveWritesBothFilesAndShareSendsTheSound() {
        start()
        row("Bom dia").findViewById<View>(R.id.dialog_save).performClick()
        // download_both saves the sound and the picture, with file names built from the title and
        // the space replaced by an underscore.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.download_both).performClick()
        val ringtone = File(app.getExternalFilesDir(Environment.DIRECTORY_RINGTONES), "Bom_dia.mp3")
        // Both the ringtone file and the completion toast appear asynchronously, so the test waits
        // for both together.
        idleUntil { ringtone.exists() && ShadowToast.getTextOfLatestToast() == "Download Completo" }
        assertTrue(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Bom_dia.jpeg").exists())
        assertEquals("Download Completo", ShadowToast.getTextOfLatestToast())

        row("Bom dia").findViewById<View>(R.id.dialog_share).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_share_som).performClick()
        // Sharing goes through a chooser, whose EXTRA_INTENT holds the actual send intent whose
        // type is checked.
        idleUntil { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        @Suppress("DEPRECATION")
        val send = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("audio/mp3", send.type)
    }

    @Test
    fun aLoadedThumbnailOpensThePicture() {
        start()
        val thumbnail = row("Cartaz").findViewById<ImageView>(R.id.item_play_layout_img)
        // The test does not assume the thumbnail has a listener when it is bound, so it waits for
        // one before clicking.
        idleUntil { thumbnail.hasOnClickListeners() }
        thumbnail.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val progress = dialog.findViewById<View>(R.id.dialog_gif_progress)
        // The dialog's progress view turning GONE is taken as the picture having loaded.
        idleUntil { progress.visibility == View.GONE }
        assertEquals(View.GONE, progress.visibility)
    }

    @Test
    fun searchMatchesTitleOrSummaryIgnoringCaseAndAnEmptyQueryMatchesAll() {
        // Calls FirestoreSource.search directly with a ready Success list, without the activity.
        val audios = MutableLiveData<Result<List<Audio>>>(Result.Success(listOf(
            Audio(titulo = "Bom dia", resumo = "x"), Audio(titulo = "y", resumo = "muito BOM"), Audio(titulo = "z", resumo = "w"))))
        val found = MutableLiveData<Result<List<AudioItem>>>()
        val source = FirestoreSource()
        // "bOm" matches "Bom dia" by title and "muito BOM" by summary ignoring case, while the
        // third item matches neither. The expected list keeps the input order.
        source.search(audios, found, "bOm")
        idleUntil { found.value != null }
        assertEquals(listOf("Bom dia", "y"), (found.value as Result.Success).value.map { it.title() })
        // An empty query is expected to keep all three items.
        source.search(audios, found, "")
        idleUntil { (found.value as Result.Success).value.size == 3 }
        assertEquals(3, (found.value as Result.Success).value.size)
    }

    @Test
    fun downloadedPicturesKeepGifOrJpgElseBecomeJpeg() {
        val source = File(app.cacheDir, "origem").apply { mkdirs() }
        // Copies one PNG under three names so that only the extension differs. The expected names
        // show that gif and jpg are kept and any other extension becomes jpeg.
        listOf("a.gif", "b.jpg", "c.png").forEach { File("$MEDIA/news.png").copyTo(File(source, it)) }
        listOf("a.gif", "b.jpg", "c.png").forEach {
            // it[0] is the first letter of the file name, so the titles are "foto a", "foto b" and
            // "foto c", which become "foto_a" and so on.
            MediaShareUtils.downloadMedia(Audio(titulo = "foto ${it[0]}", urlImagem = "file://${File(source, it)}"), "imagem", app)
        }
        val pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val expected = setOf("foto_a.gif", "foto_b.jpg", "foto_c.jpeg")
        idleUntil { pictures.list()!!.toSet() == expected }
        assertEquals(expected, pictures.list()!!.toSet())
    }
}

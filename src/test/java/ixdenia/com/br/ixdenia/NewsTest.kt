/*
 * Drives NewsActivity against seeded news items of several kinds and checks row kinds, texts, the
 * error toast, what tapping each kind opens, and how the action bar colour is chosen. The h1600dp
 * qualifier gives a tall screen so that all four active rows can be attached at once, which start
 * waits for. The tipo field picks one of three adapter view types, and each row is read through
 * the view ids of its type.
 */
package ixdenia.com.br.ixdenia

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.result.Result
import br.com.eldevia.core.model.Atual
import br.com.eldevia.services.fire.FirestoreSource
import com.google.android.youtube.player.YouTubePlayerView
import com.google.android.youtube.player.YouTubeThumbnailView
import com.google.firebase.firestore.FirebaseFirestoreException
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.news.activity.NewsActivity
import ixdenia.com.br.ixdenia.news.adapter.NewsAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class NewsTest : AppTest() {

    /**
     * There are five items with different tipo values. The mp4 item has the newest data field but
     * is inactive and must not appear.
     */
    override val data = """{"Principal": {
        "a": {"tipo": "youtube", "titulo": "Entrevista", "url": "vid1", "ativo": true, "data": "2024-06-06T12:00:00.000Z"},
        "b": {"tipo": "imagem", "titulo": "Cartaz", "imagem": "file://./news.png", "ativo": true, "data": "2024-06-05T12:00:00.000Z"},
        "c": {"tipo": "link", "titulo": "Notícia", "url": "https://example.org/n", "imagem": "file://./news.png", "ativo": true, "data": "2024-06-04T12:00:00.000Z"},
        "d": {"tipo": "audio", "titulo": "Áudio", "url": "file://./audio2.mp3", "imagem": "file://./news.gif", "ativo": true, "data": "2024-06-03T12:00:00.000Z"},
        "e": {"tipo": "mp4", "titulo": "Antigo", "url": "file://./video.mp4", "ativo": false, "data": "2024-06-07T12:00:00.000Z"}}}"""

    private lateinit var activity: NewsActivity
    private lateinit var list: RecyclerView

    private fun start(intent: Intent = Intent(app, NewsActivity::class.java).putExtra("color", R.color.colorAccentAzul)) {
        activity = Robolectric.buildActivity(NewsActivity::class.java, intent).setup().get()
        list = activity.findViewById(R.id.activity_novidades_recycler)
        // Four rows are expected because the inactive item is excluded.
        idleUntil { list.childCount == 4 }
    }

    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView

    @Test
    fun listShowsActiveNewsNewestFirstWithTitleAndDateThenHidesTheProgress() {
        start()
        // In newest-first order, youtube maps to view type 0, imagem and link to 1, and audio to
        // 2.
        assertEquals(listOf(0, 1, 1, 2), (0..3).map { list.adapter!!.getItemViewType(it) })
        assertEquals("Entrevista", row(0).findViewById<TextView>(R.id.layout_youtube_novidade_txt).text.toString())
        // The data field is shown as day, month and year separated by slashes.
        assertEquals("06/06/2024", row(0).findViewById<TextView>(R.id.layout_youtube_novidade_data).text.toString())
        assertEquals("Cartaz", row(1).findViewById<TextView>(R.id.layout_txt).text.toString())
        assertEquals("Áudio", row(3).findViewById<TextView>(R.id.layout_video_txt).text.toString())
        assertEquals("03/06/2024", row(3).findViewById<TextView>(R.id.layout_video_data).text.toString())
        // The progress view hides only after loading, so the test waits for it rather than
        // checking at once.
        idleUntil { activity.findViewById<View>(R.id.progress_on_news).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress_on_news).visibility)
    }

    @Test
    fun failedLoadShowsOps() {
        start()
        @Suppress("UNCHECKED_CAST")
        val live = activity.newsViewModel.getNews() as MutableLiveData<Result<List<Atual>>>
        // Feeds a failed snapshot event into the activity's news LiveData to reach the error path.
        FirestoreSource.NewsLoadCallback(live).onEvent(null, FirebaseFirestoreException("negado"))
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.ops), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun youtubeRowShowsItsVideoAndOpensTheTrailerThatPlaysIt() {
        start()
        val thumbnail = row(0).findViewById<YouTubeThumbnailView>(R.id.layout_youtube_novidade_youtube)
        // The thumbnail carries the video id as its content description. Tapping it starts
        // TrailerActivity with the id in the YOUTUBE extra.
        assertEquals("vid1", thumbnail.contentDescription)
        thumbnail.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(TrailerActivity::class.java.name, intent.component!!.className)
        assertEquals("vid1", intent.getStringExtra("YOUTUBE"))

        val trailer = Robolectric.buildActivity(TrailerActivity::class.java, intent).setup().get()
        val player = trailer.findViewById<YouTubePlayerView>(R.id.trailer_player)
        // The first child of the player view shows the id the trailer received, and the home menu
        // item finishes the activity.
        assertEquals("YouTube: vid1", (player.getChildAt(0) as TextView).text.toString())
        shadowOf(trailer).clickMenuItem(android.R.id.home)
        assertTrue(trailer.isFinishing)
    }

    @Test
    fun linkOpensItsAddressAndImageOpensThePicture() {
        start()
        // For a link item, tapping the image opens its url with ACTION_VIEW. For an imagem item,
        // it opens the picture dialog.
        row(2).findViewById<View>(R.id.layout_top_imagem).performClick()
        val link = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, link.action)
        assertEquals("https://example.org/n", link.dataString)

        row(1).findViewById<View>(R.id.layout_top_imagem).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val progress = dialog.findViewById<View>(R.id.dialog_gif_progress)
        idleUntil { progress.visibility == View.GONE }
        assertEquals(View.GONE, progress.visibility)
        assertTrue(dialog.findViewById<ImageView>(R.id.dialog_gif_img).drawable != null)
    }

    @Test
    fun audioRowPlaysItsAddressWithControlsAndShowsThePicture() {
        start()
        row(3).findViewById<View>(R.id.layout_video_play).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val video = dialog.findViewById<VideoView>(R.id.layout_video_view_video)
        // The audio item plays its url in the dialog's VideoView and also shows the item's picture
        // view.
        assertTrue(shadowOf(video).videoURIString.endsWith("/audio2.mp3"))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.layout_video_view_img).visibility)
    }

    @Test
    fun rowKindFollowsTipoWithImageRowForAnyOther() {
        val tipos = listOf("youtube", "aovivo", "imagem", "link", "mp4", "audio", "outro", null)
        // The activity is built but not set up, because only getItemViewType is called and it
        // needs no bound views.
        val adapter = NewsAdapter(Robolectric.buildActivity(NewsActivity::class.java).get(),
            tipos.map { Atual(tipo = it) }.toMutableList())
        // youtube and aovivo give 0, imagem and link give 1, and mp4 and audio give 2. Any other
        // value, including null, falls back to 1.
        assertEquals(listOf(0, 0, 1, 1, 2, 2, 1, 1), tipos.indices.map { adapter.getItemViewType(it) })
    }

    @Test
    fun actionBarTakesTheColourExtraOrBlueWithoutIt() {
        // Each start builds a fresh activity. Without the color extra, or with an unrelated extra
        // only, the bar falls back to colorAccentAzul.
        start(Intent(app, NewsActivity::class.java).putExtra("color", R.color.colorVermelho))
        assertEquals(ContextCompat.getColor(app, R.color.colorVermelho), barColour(activity))
        start(Intent(app, NewsActivity::class.java))
        assertEquals(ContextCompat.getColor(app, R.color.colorAccentAzul), barColour(activity))
        start(Intent(app, NewsActivity::class.java).putExtra("origem", "atalho"))
        assertEquals(ContextCompat.getColor(app, R.color.colorAccentAzul), barColour(activity))
    }
}

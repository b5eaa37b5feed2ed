/*
 * Robolectric tests of the politician screens and the audio form, run against the in-memory
 * Firestore that AppTest fills from data before each test. Each test builds an activity and clicks
 * its views. It then calls idleUntil, which advances the main looper and redraws the windows until
 * the expected rows, labels or documents appear. Finally it asserts on views, started intents,
 * toasts and FirebaseFirestore.store. The store and its listener list live in the stub's companion
 * object, so every screen in a test shares them, and only seed resets them.
 */
package ixdenia.com.br.ixdenia

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Audio
import br.com.eldevia.core.model.Politico
import com.google.firebase.firestore.FirebaseFirestore
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.adicionar.activity.AddNewMedia
import ixdenia.com.br.ixdenia.adicionar.activity.CriarAudio
import ixdenia.com.br.ixdenia.listapolitico.activity.ListaPoliticos
import ixdenia.com.br.ixdenia.listmedia.activity.ListAudiosActivity
import ixdenia.com.br.ixdenia.main.activity.MainActivity
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class PoliticosTest : AppTest() {

    /**
     * Keys are collection paths. The politicians' ids are out of name order and Bruno is inactive.
     * Ana's audios have ids 1 and 4, and 4 is inactive, so the form is expected to offer 5: one
     * past the highest id, not the count of 2. Her audio list is expected to show only Primeiro.
     */
    override val data = """{"Politicos": {
        "Ana Souza": {"id": 2, "ativo": true, "nome": "Ana Souza", "partido": "PV", "resumo": "Vereadora", "imagem": "file://./ana.png"},
        "Bruno Lima": {"id": 3, "ativo": false, "nome": "Bruno Lima", "partido": "PSB", "resumo": "Deputado", "imagem": "file://./bruno.png"},
        "Ciro Gomes": {"id": 1, "ativo": true, "nome": "Ciro Gomes", "partido": "PDT", "resumo": "Ex-governador", "imagem": "file://./ciro.png"}},
      "Politicos/Ciro Gomes/audios": {"1": {"id": "1", "titulo": "Do Ciro", "ativo": true, "data": "2024-01-01T10:00:00.000Z"}},
      "Politicos/Ana Souza/audios": {
        "1": {"id": "1", "titulo": "Primeiro", "ativo": true, "data": "2024-01-01T10:00:00.000Z"},
        "4": {"id": "4", "titulo": "Quarto", "ativo": false, "data": "2024-02-01T10:00:00.000Z"}}}"""

    /**
     * Passed as the form's Serializable extra and, renamed with copy, written as a new document.
     * Its image address is not the seeded one.
     */
    private val ana = Politico(true, 2, "file:///ana.png", "Ana Souza", "PV", null, null, "Vereadora")

    /**
     * Reads the attached rows top to bottom; an empty list gives an empty result.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(R.id.item_politico_nome).text.toString()
    }

    @Test
    fun addMediaListsEveryPoliticianAndOpensTheAudioFormOrThePicture() {
        val activity = Robolectric.buildActivity(AddNewMedia::class.java).setup().get()
        activity.findViewById<View>(R.id.layout_adicionar_midia).performClick()
        idleUntil { activity.findViewById<RecyclerView>(R.id.lista_politicos)?.childCount == 3 }
        val list = activity.findViewById<RecyclerView>(R.id.lista_politicos)
        assertEquals(listOf("Ana Souza - PV", "Bruno Lima - PSB", "Ciro Gomes - PDT"), names(list))
        assertEquals("Vereadora", list.getChildAt(0).findViewById<TextView>(R.id.item_politico_resumo).text.toString())

        list.getChildAt(0).performClick()
        // nextStartedActivity takes the recorded intent off Robolectric's queue without launching
        // CriarAudio, so only the intent's target and extra are checked.
        val form = shadowOf(app).nextStartedActivity
        assertEquals(CriarAudio::class.java.name, form.component!!.className)
        @Suppress("DEPRECATION")
        assertEquals("Ana Souza", (form.getSerializableExtra("Politicos") as Politico).nome)

        list.getChildAt(0).findViewById<View>(R.id.item_politico_foto).performClick()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_gif_img))
    }

    @Test
    fun leftScreensStopFollowingThePoliticians() {
        val media = Robolectric.buildActivity(AddNewMedia::class.java).setup().get()
        media.findViewById<View>(R.id.layout_adicionar_midia).performClick()
        idleUntil { media.findViewById<RecyclerView>(R.id.lista_politicos)?.childCount == 3 }
        media.findViewById<View>(R.id.layout_adicionar_politico).performClick()
        idleUntil { media.findViewById<TextView>(R.id.layout_adicionar_politico_id)?.text?.isNotEmpty() == true }
        media.findViewById<View>(R.id.layout_adicionar_novidades).performClick()
        Robolectric.buildActivity(ListaPoliticos::class.java).setup().destroy()
        // Waits until the politician section's views are gone, so its teardown has run before the
        // write.
        idleUntil { media.findViewById<View>(R.id.layout_adicionar_politico_id) == null }
        FirebaseFirestore.getInstance().collection("Politicos").document("Dora Reis").set(ana.copy(nome = "Dora Reis"))
        // With no condition, idleUntil never returns early. It runs all 100 rounds, 10 s of looper
        // time, so any posted delivery gets its chance to run.
        idleUntil()
        assertEquals(0, FirebaseFirestore.listeners.size)
    }

    private fun openForm(): CriarAudio {
        val intent = Intent(app, CriarAudio::class.java).putExtra("Politicos", ana)
        val form = Robolectric.buildActivity(CriarAudio::class.java, intent).setup().get()
        // Ana's seeded ids are 1 and 4, so the form is ready once the label ends in 5. The label
        // is filled only after the main looper runs.
        idleUntil { form.label().endsWith("5") }
        return form
    }

    private fun CriarAudio.label() = findViewById<TextView>(R.id.layout_adicionar_audio_id).text.toString()

    private fun CriarAudio.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun CriarAudio.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Raw stored JSON of Ana's audios, keyed by document id; an empty map if the collection does
     * not exist yet.
     */
    private fun audios() = FirebaseFirestore.store["Politicos/Ana Souza/audios"].orEmpty()

    @Test
    fun anAudioIsSavedUnderTheNextIdInactiveAndTheFormClears() {
        val form = openForm()
        assertEquals("Ana Souza", form.supportActionBar!!.title)
        assertEquals("ID do proximo audio - 5", form.label())
        form.type(R.id.layout_adicionar_audio_titulo, "Novo")
        form.type(R.id.layout_adicionar_audio_resumo, "Um resumo")
        form.type(R.id.layout_adicionar_audio_url_som, "file:///novo.mp3")
        form.findViewById<View>(R.id.layout_adicionar_audio_salvar).performClick()
        idleUntil { form.text(R.id.layout_adicionar_audio_titulo).isEmpty() }
        assertEquals("Audio Salvo para o politico - Ana Souza", ShadowToast.getTextOfLatestToast())
        // Decoded with the stub's Gson, whose Date adapter reads the stored date format.
        val saved = FirebaseFirestore.gson.fromJson(audios()["5"], Audio::class.java)
        assertEquals("Novo", saved.titulo)
        assertEquals("file:///novo.mp3", saved.urlAudio)
        // A new audio is stored neither active nor validated, so lists that filter on ativo, like
        // the audio list in the last test, leave it out.
        assertFalse(saved.ativo || saved.validar)
        // The label has to advance to 6 on its own after the save, without reopening the form.
        idleUntil { form.label().endsWith("6") }
        assertEquals("ID do proximo audio - 6", form.label())
    }

    @Test
    fun shortTitleOrSummarySavesNothing() {
        val form = openForm()
        // The two-letter title is refused at once with a toast. The three-letter title with the
        // five-letter summary "curto" must also store nothing, which the final count of the two
        // seeded audios checks after a full idle.
        form.type(R.id.layout_adicionar_audio_titulo, "Oi")
        form.type(R.id.layout_adicionar_audio_resumo, "Um resumo")
        form.findViewById<View>(R.id.layout_adicionar_audio_salvar).performClick()
        assertEquals("Preencha os todos os dados", ShadowToast.getTextOfLatestToast())
        form.type(R.id.layout_adicionar_audio_titulo, "Olá")
        form.type(R.id.layout_adicionar_audio_resumo, "curto")
        form.findViewById<View>(R.id.layout_adicionar_audio_salvar).performClick()
        idleUntil()
        assertEquals(2, audios().size)
    }

    @Test
    fun uploadedSoundAndPictureAreSavedInsteadOfTheTypedAddressesForThatEntryOnly() {
        val form = openForm()
        form.findViewById<View>(R.id.layout_adicionar_audio_url_upload_som).performClick()
        // The pickers are told apart by request code: 11 for sound, 10 for picture. receiveResult
        // hands a file URI back to the form, as a picker would.
        val soundPick = shadowOf(form).nextStartedActivityForResult
        assertEquals(11, soundPick.requestCode)
        shadowOf(form).receiveResult(soundPick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("$MEDIA/audio1.mp3").absoluteFile)))
        form.findViewById<View>(R.id.layout_adicionar_audio_url_upload_img).performClick()
        val picturePick = shadowOf(form).nextStartedActivityForResult
        assertEquals(10, picturePick.requestCode)
        shadowOf(form).receiveResult(picturePick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("$MEDIA/ana.png").absoluteFile)))
        idleUntil { form.text(R.id.layout_adicionar_audio_url_som) == "audio1.mp3" && form.text(R.id.layout_adicionar_imagem_url_imagem) == "ana.png" }
        assertEquals("100%", form.text(R.id.layout_adicionar_audio_progress_som_txt))
        assertEquals("100%", form.text(R.id.layout_adicionar_audio_progress_img_txt))

        form.type(R.id.layout_adicionar_audio_titulo, "Enviado")
        form.type(R.id.layout_adicionar_audio_resumo, "Com arquivos")
        form.findViewById<View>(R.id.layout_adicionar_audio_salvar).performClick()
        idleUntil { audios().containsKey("5") }
        val saved = FirebaseFirestore.gson.fromJson(audios()["5"], Audio::class.java)
        // Uploads land under the politician's name, URL-encoded as Ana%20Souza, then som, then
        // audio id 5. This holds for both the sound and the picture.
        assertTrue(saved.urlAudio!!.endsWith("firebase-storage/Ana%20Souza/som/5/audio1.mp3"))
        assertTrue(saved.urlImagem!!.endsWith("firebase-storage/Ana%20Souza/som/5/ana.png"))

        // The same form is reused. A second entry with typed addresses must keep those addresses,
        // so the upload results must not carry over to the next audio.
        idleUntil { form.label().endsWith("6") }
        form.type(R.id.layout_adicionar_audio_titulo, "Digitado")
        form.type(R.id.layout_adicionar_audio_resumo, "Com endereços")
        form.type(R.id.layout_adicionar_audio_url_som, "file:///digitado.mp3")
        form.type(R.id.layout_adicionar_imagem_url_imagem, "file:///digitado.png")
        form.findViewById<View>(R.id.layout_adicionar_audio_salvar).performClick()
        idleUntil { audios().containsKey("6") }
        val typed = FirebaseFirestore.gson.fromJson(audios()["6"], Audio::class.java)
        assertEquals("file:///digitado.mp3" to "file:///digitado.png", typed.urlAudio to typed.urlImagem)
    }

    /**
     * The paste buttons read the primary clip; its label c is not checked.
     */
    private fun copy(text: String) = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .setPrimaryClip(ClipData.newPlainText("c", text))

    @Test
    fun pastedAddressesAreTried() {
        val form = openForm()
        val sound = "file://${File("$MEDIA/audio2.mp3").absolutePath}"
        // Registers the file with Robolectric's media player shadow, 1000 ms long and 500 ms to
        // prepare, so the shadow player knows this source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), ShadowMediaPlayer.MediaInfo(1000, 500))
        copy(sound)
        // An unchanged uptime shows the click did not advance the simulated clock. The address is
        // therefore checked after the click returns, and its toast appears only while idleUntil
        // runs.
        val clock = SystemClock.uptimeMillis()
        form.findViewById<View>(R.id.layout_adicionar_audio_url_upload_firebase).performClick()
        assertEquals("the link opens without holding the screen", clock, SystemClock.uptimeMillis())
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("URL Ok", ShadowToast.getTextOfLatestToast())
        assertEquals(sound, form.text(R.id.layout_adicionar_audio_url_som))

        // The picture button answers with its own text, Link Ok. The wait keys on that exact
        // toast, because any toast would already be satisfied by the earlier URL Ok.
        copy("file://${File("$MEDIA/ciro.png").absolutePath}")
        form.findViewById<View>(R.id.layout_adicionar_audio_url_upload_img_firebase).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Link Ok" }
        assertEquals("Link Ok", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun onlyYoutubeLinksArePasted() {
        val form = openForm()
        copy("https://example.org/watch?v=1")
        form.findViewById<View>(R.id.layout_adicionar_audio_url_youtube_firebase).performClick()
        assertEquals("URL invalida", ShadowToast.getTextOfLatestToast())
        assertEquals("", form.text(R.id.layout_adicionar_audio_youtube))
        copy("https://youtu.be/xyz")
        form.findViewById<View>(R.id.layout_adicionar_audio_url_youtube_firebase).performClick()
        assertEquals("https://youtu.be/xyz", form.text(R.id.layout_adicionar_audio_youtube))
    }

    @Test
    fun theDrawerOpensThePoliticiansAndEachOneListsOnlyItsActiveAudios() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the drawer's politicians item. The intent it starts is handed to a ListaPoliticos
        // built here, because Robolectric records started activities but does not launch them.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.ic_politicos, 0)
        val activity = Robolectric.buildActivity(ListaPoliticos::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.layour_lista_politico_recyclerview)
        idleUntil { list.childCount == 3 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layour_lista_politico_progress).visibility)
        // Row 0 has to be Ana's, since her audios are the ones expected below: Primeiro is shown
        // and the inactive Quarto is left out.
        list.getChildAt(0).performClick()
        val audios = Robolectric.buildActivity(ListAudiosActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val rows = audios.findViewById<RecyclerView>(R.id.recente_activity_recycler)
        idleUntil { rows.childCount > 0 }
        assertEquals(listOf("Primeiro"), (0 until rows.childCount).map {
            rows.getChildAt(it).findViewById<TextView>(R.id.dialog_title).text.toString() })
    }
}

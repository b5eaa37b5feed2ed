/*
 * Robolectric tests for the add-media screen. Each test builds AddNewMedia, opens one form through
 * its button and drives the politician or news form by typing, pasting from the clipboard and
 * feeding picker results. Outcomes are read from the documents written into
 * FirebaseFirestore.store, decoded with FirebaseFirestore.gson, and from the form's texts and
 * toasts.
 */
package ixdenia.com.br.ixdenia

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import app.fragment.AddNewsFragment
import app.fragment.AddPoliticoFragment
import app.fragment.PoliticoListFragment
import br.com.eldevia.core.model.Atual
import br.com.eldevia.core.model.Politico
import com.google.firebase.firestore.FirebaseFirestore
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.adicionar.activity.AddNewMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Runs under Robolectric with a screen-height qualifier of 1600dp.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class AddNewMediaTest : AppTest() {

    /**
     * Holds three politicians with ids 1, 2 and 5, one of them with ativo null. The politician
     * tests expect the form to offer id 3 from this data.
     */
    override val data = """{"Politicos": {
        "Ana Souza": {"id": 2, "ativo": true, "nome": "Ana Souza", "partido": "PV", "resumo": "Vereadora"},
        "Ciro Gomes": {"id": 1, "ativo": true, "nome": "Ciro Gomes", "partido": "PDT", "resumo": "Ex-governador"},
        "Dora Reis": {"id": 5, "ativo": null, "nome": "Dora Reis", "partido": "PT", "resumo": "Prefeita"}}}"""

    private lateinit var activity: AddNewMedia

    /**
     * Builds a fresh activity on each call, so form state does not carry over between calls. It
     * then waits until the fragment placed in layout_adicionar_fragment has a view before the test
     * touches its fields.
     */
    private fun open(button: Int) {
        activity = Robolectric.buildActivity(AddNewMedia::class.java).setup().get()
        activity.findViewById<View>(button).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.layout_adicionar_fragment)?.view != null }
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun copy(clip: ClipData) =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(clip)

    /**
     * Maps document names to the JSON stored for them, or gives an empty map when the collection
     * has none.
     */
    private fun stored(collection: String) = FirebaseFirestore.store[collection].orEmpty()

    @Test
    fun eachButtonOpensItsFormUnderItsTitle() {
        // Each entry pairs a button with the fragment class it must place and the action bar title
        // it must set.
        listOf(
            Triple(R.id.layout_adicionar_politico, AddPoliticoFragment::class.java, "Adicionar Politico"),
            Triple(R.id.layout_adicionar_midia, PoliticoListFragment::class.java, "Adicionar Mídia"),
            Triple(R.id.layout_adicionar_novidades, AddNewsFragment::class.java, "Adicionar Novidades")
        ).forEach { (button, fragment, title) ->
            open(button)
            assertEquals(fragment, activity.supportFragmentManager.findFragmentById(R.id.layout_adicionar_fragment)!!.javaClass)
            assertEquals(title, activity.supportActionBar!!.title)
        }
    }

    /**
     * Fills every politician field except the picture, so each test chooses how the picture is
     * given.
     */
    private fun fillPolitician(nome: String) {
        type(R.id.layout_adicionar_politico_nome, nome)
        type(R.id.layout_adicionar_politico_partido, "PSOL")
        type(R.id.layout_adicionar_politico_resumo, "Senadora")
        type(R.id.layout_adicionar_politico_tags, "bia")
        activity.findViewById<ToggleButton>(R.id.layout_adicionar_politico_ativo).isChecked = true
    }

    @Test
    fun aPoliticianWithATypedPictureIsSavedUnderTheNextIdAndTheFormClears() {
        open(R.id.layout_adicionar_politico)
        // Waits for the id text to end in 3, so the assertion below sees the final text and not an
        // earlier one.
        idleUntil { text(R.id.layout_adicionar_politico_id).endsWith("3") }
        assertEquals("ID do novo Politico 3", text(R.id.layout_adicionar_politico_id))
        activity.findViewById<View>(R.id.layout_adicionar_politico_upload).performClick()
        // Answers the picker with an empty Intent, so nothing is picked and the typed address is
        // what gets saved.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        fillPolitician("Bia")
        type(R.id.layout_adicionar_politico_imagem, "file:///bia.png")
        activity.findViewById<View>(R.id.layout_adicionar_politico_salvar).performClick()
        // A cleared name field marks the end of the save.
        idleUntil { text(R.id.layout_adicionar_politico_nome).isEmpty() }
        val bia = FirebaseFirestore.gson.fromJson(stored("Politicos")["Bia"], Politico::class.java)
        // The expected record uses the same positional constructor: the typed picture, id 3 and a
        // tag list holding only bia.
        assertEquals(Politico(true, 3, "file:///bia.png", "Bia", "PSOL", listOf("bia"), 1, "Senadora"), bia)
        assertEquals("", text(R.id.layout_adicionar_politico_nome))
    }

    @Test
    fun aPickedPictureIsUploadedAndItsAddressSavedForThatEntryOnly() {
        open(R.id.layout_adicionar_politico)
        idleUntil { text(R.id.layout_adicionar_politico_id).endsWith("3") }
        activity.findViewById<View>(R.id.layout_adicionar_politico_upload).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        val picked = Uri.fromFile(File("$MEDIA/ana.png").absoluteFile)
        // A real file under MEDIA comes back from the picker, and the form shows only its file
        // name.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals("ana.png", text(R.id.layout_adicionar_politico_imagem))
        fillPolitician("Beatriz")
        activity.findViewById<View>(R.id.layout_adicionar_politico_salvar).performClick()
        idleUntil { stored("Politicos").containsKey("Beatriz") }
        val saved = FirebaseFirestore.gson.fromJson(stored("Politicos")["Beatriz"], Politico::class.java)
        val uploaded = File(Uri.parse(saved.imagem).path!!)
        // The saved address is a copy inside the app's files directory, matched to the source file
        // by length.
        assertTrue(uploaded.path.startsWith(app.filesDir.path))
        assertEquals(File("$MEDIA/ana.png").length(), uploaded.length())

        idleUntil { text(R.id.layout_adicionar_politico_nome).isEmpty() }
        // The second entry types its own address and must not reuse the picture uploaded for
        // Beatriz.
        fillPolitician("Carla")
        type(R.id.layout_adicionar_politico_imagem, "file:///carla.png")
        activity.findViewById<View>(R.id.layout_adicionar_politico_salvar).performClick()
        idleUntil { stored("Politicos").containsKey("Carla") }
        assertEquals("file:///carla.png", FirebaseFirestore.gson.fromJson(stored("Politicos")["Carla"], Politico::class.java).imagem)
    }

    @Test
    fun eachSavePathHasItsOwnLengthChecks() {
        open(R.id.layout_adicionar_politico)
        idleUntil { text(R.id.layout_adicionar_politico_id).endsWith("3") }
        fillPolitician("Bi")
        type(R.id.layout_adicionar_politico_imagem, "x.png")
        activity.findViewById<View>(R.id.layout_adicionar_politico_salvar).performClick()
        assertEquals("Preencha todos os dados", ShadowToast.getTextOfLatestToast())
        type(R.id.layout_adicionar_politico_imagem, "file:///bi.png")
        activity.findViewById<View>(R.id.layout_adicionar_politico_salvar).performClick()
        idleUntil { stored("Politicos").containsKey("Bi") }
        assertTrue(stored("Politicos").containsKey("Bi"))

        open(R.id.layout_adicionar_politico)
        idleUntil { text(R.id.layout_adicionar_politico_id).isNotEmpty() }
        // Delivers the picked picture by calling the fragment's onActivityResult directly with
        // request code 10, skipping the picker.
        activity.supportFragmentManager.findFragmentById(R.id.layout_adicionar_fragment)!!
            .onActivityResult(10, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File("$MEDIA/ana.png").absoluteFile)))
        // Clears earlier toasts, so the next assertion sees only a toast from this save.
        ShadowToast.reset()
        fillPolitician("Bia")
        activity.findViewById<View>(R.id.layout_adicionar_politico_salvar).performClick()
        // With a picked picture, the three-letter name Bia is refused, unlike on the typed-picture
        // path above.
        assertEquals("Preencha todos os dados", ShadowToast.getTextOfLatestToast())
    }

    private fun chooseTipo(position: Int) {
        activity.findViewById<Spinner>(R.id.layout_adicionar_novidades_spinner).setSelection(position)
        // Idles the main thread so the effects of the selection, such as a hidden field, are in
        // place before the test goes on.
        idleUntil()
    }

    @Test
    fun newsWithTitleAndPictureIsSavedAndTheFormClears() {
        open(R.id.layout_adicionar_novidades)
        val spinner = activity.findViewById<Spinner>(R.id.layout_adicionar_novidades_spinner)
        // This order fixes the positions chooseTipo uses: 1 is imagem and 4 is youtube.
        assertEquals(listOf("link", "imagem", "mp4", "audio", "youtube", "aovivo"),
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        chooseTipo(1)
        copy(ClipData.newPlainText("t", "Cartaz novo"))
        // Each paste button copies the clipboard's plain text into its own field.
        activity.findViewById<View>(R.id.layout_adicionar_novidades_url_titulo_cola).performClick()
        copy(ClipData.newPlainText("u", "file:///cartaz.png"))
        activity.findViewById<View>(R.id.layout_adicionar_novidades_url_imagem_cola).performClick()
        activity.findViewById<View>(R.id.layout_adicionar_novidades_salvar).performClick()
        // The SUCESSO toast marks the end of the save.
        idleUntil { ShadowToast.getTextOfLatestToast() == "SUCESSO" }
        val saved = FirebaseFirestore.gson.fromJson(stored("Principal").values.single(), Atual::class.java)
        // The single Principal document keeps the pasted title and picture under tipo imagem.
        assertEquals(Atual("", "imagem", "Cartaz novo", null, "file:///cartaz.png", false), saved)
        assertEquals("", text(R.id.layout_adicionar_novidades_titulo))
    }

    @Test
    fun youtubeNewsKeepsTheVideoIdAndRejectsOtherAddresses() {
        open(R.id.layout_adicionar_novidades)
        chooseTipo(4)
        // Choosing youtube hides the image URL field.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_adicionar_novidades_url_imagem).visibility)
        type(R.id.layout_adicionar_novidades_titulo, "Entrevista")
        copy(ClipData.newPlainText("u", "https://example.org/v"))
        activity.findViewById<View>(R.id.layout_adicionar_novidades_url_cola).performClick()
        // A non-YouTube address is refused at paste time, and the save that follows writes nothing
        // to Principal.
        assertEquals("URL invalida", ShadowToast.getTextOfLatestToast())
        activity.findViewById<View>(R.id.layout_adicionar_novidades_salvar).performClick()
        idleUntil()
        assertTrue(stored("Principal").isEmpty())

        copy(ClipData.newPlainText("u", "https://youtu.be/abc123"))
        activity.findViewById<View>(R.id.layout_adicionar_novidades_url_cola).performClick()
        activity.findViewById<View>(R.id.layout_adicionar_novidades_salvar).performClick()
        idleUntil { stored("Principal").isNotEmpty() }
        val saved = FirebaseFirestore.gson.fromJson(stored("Principal").values.single(), Atual::class.java)
        // Only the video id of the youtu.be address is stored, not the whole address.
        assertEquals("abc123", saved.url)
        assertEquals("youtube", saved.tipo)
    }

    @Test
    fun aClipboardWithoutPlainTextPastesNothing() {
        open(R.id.layout_adicionar_novidades)
        type(R.id.layout_adicionar_novidades_titulo, "antigo")
        copy(ClipData.newHtmlText("h", "novo", "<b>novo</b>"))
        activity.findViewById<View>(R.id.layout_adicionar_novidades_url_titulo_cola).performClick()
        // The HTML-only clip leaves the title empty, so the earlier text antigo is not kept.
        assertEquals("", text(R.id.layout_adicionar_novidades_titulo))
    }
}

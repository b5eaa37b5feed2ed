/*
 * Screen for adding an audio entry for one politician passed in through the launching intent.
 * onCreate first reads the politician and gets the Firestore and Storage instances. It then hands
 * every form view to an AdicionarAudioContract presenter and initializes the presenter with those
 * instances. Picker results come back through onActivityResult and are forwarded to the presenter
 * as image or sound uploads. The presenter holds the form's behaviour, while the activity only
 * wires views and relays results.
 */
package ixdenia.com.br.ixdenia.adicionar.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import br.com.eldevia.core.model.Politico
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.ViewIds
import ixdenia.com.br.ixdenia.adicionar.presenter.AdicionarAudioContract
import ixdenia.com.br.ixdenia.adicionar.presenter.AdicionarAudioPresenter
import ixdenia.com.br.ixdenia.utils.BaseDrawerActivity

class CriarAudio : BaseDrawerActivity() {
    /**
     * Set only from the intent extra. It is read by the title setup and passed to the presenter,
     * so it must be assigned before either runs.
     */
    private lateinit var politico: Politico
    private lateinit var db: FirebaseFirestore
    private lateinit var storage: FirebaseStorage
    private lateinit var presenter: AdicionarAudioContract
    private fun loadPoliticoFromIntent() {
        // Without a Politicos extra, politico stays unassigned, and the next read of it
        // (politico.nome in setupToolbarAndFirebase) throws UninitializedPropertyAccessException.
        // The cast also throws if the extra is not a Politico.
        if (intent.hasExtra("Politicos")) {
            politico = intent.extras?.getSerializable("Politicos") as Politico
        }
    }

    private fun setupPresenterAndViews() {
        presenter = AdicionarAudioPresenter(this)

        val nomeEdit: EditText = findViewById(ViewIds.layout_adicionar_audio_titulo)
        val resumoEdit: EditText = findViewById(ViewIds.layout_adicionar_audio_resumo)
        val urlAudioEdit: EditText = findViewById(ViewIds.layout_adicionar_audio_url_som)
        val ativoToggle: ToggleButton = findViewById(ViewIds.layout_adicionar_audio_context_ativo)
        val salvarButton: Button = findViewById(ViewIds.layout_adicionar_audio_salvar)
        val tagsEdit: EditText = findViewById(ViewIds.layout_adicionar_audio_tags)
        val idText: TextView = findViewById(ViewIds.layout_adicionar_audio_id)
        val urlImagemEdit: EditText = findViewById(ViewIds.layout_adicionar_imagem_url_imagem)
        val uploadImgButton: ImageButton = findViewById(ViewIds.layout_adicionar_audio_url_upload_img)
        val uploadSomButton: ImageButton = findViewById(ViewIds.layout_adicionar_audio_url_upload_som)
        val progressBarSom: ProgressBar = findViewById(ViewIds.layout_adicionar_audio_progress_som)
        val progressBarImg: ProgressBar = findViewById(ViewIds.layout_adicionar_audio_progress_img)
        val textProgressBarSom: TextView = findViewById(ViewIds.layout_adicionar_audio_progress_som_txt)
        val textProgressBarImg: TextView = findViewById(ViewIds.layout_adicionar_audio_progress_img_txt)
        val urlYoutubeEdit: EditText = findViewById(ViewIds.layout_adicionar_audio_youtube)
        val uploadSomFirebaseButton: ImageButton = findViewById(ViewIds.layout_adicionar_audio_url_upload_firebase)
        val uploadImgFirebaseButton: ImageButton = findViewById(ViewIds.layout_adicionar_audio_url_upload_img_firebase)
        val uploadYoutubeFirebaseButton: ImageButton = findViewById(ViewIds.layout_adicionar_audio_url_youtube_firebase)

        // The views are passed by position in this fixed order, so the arguments must stay aligned
        // with the bindViews parameters.
        presenter.bindViews(
            nomeEdit, resumoEdit, urlAudioEdit,
            ativoToggle, salvarButton, tagsEdit,
            idText, urlImagemEdit, uploadImgButton,
            uploadSomButton, progressBarSom, progressBarImg,
            textProgressBarSom, textProgressBarImg, urlYoutubeEdit,
            uploadSomFirebaseButton, uploadImgFirebaseButton, uploadYoutubeFirebaseButton
        )

        // Runs after bindViews and needs db, storage and politico, which setupToolbarAndFirebase
        // assigns. The next id is then requested and the listeners attached, in that order.
        presenter.initialize(db, storage, politico)
        presenter.loadNextId()
        presenter.setListeners()

        val avisoText: TextView = findViewById(ViewIds.layout_adicionar_audio_aviso)
        // Html.fromHtml renders the markup in the aviso_adicionar string resource as styled text.
        avisoText.text = Html.fromHtml(getString(R.string.aviso_adicionar))
    }

    private fun setupToolbarAndFirebase() {
        loadPoliticoFromIntent()
        supportActionBar?.setTitle(politico.nome)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        db = FirebaseFirestore.getInstance()
        storage = FirebaseStorage.getInstance()
    }

    /**
     * Only successful results are handled. Cancelled picks and unknown request codes fall through
     * to super without any message. data.data can still be null and is passed to the presenter as
     * it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            // 10: image picker result, 11: sound picker result
            when (requestCode) {
                10 -> {
                    if (data != null) {
                        presenter.uploadImage(data.data)
                    } else {
                        Toast.makeText(this, "Falha na obtenção da Imagem", Toast.LENGTH_SHORT).show()
                    }
                }
                11 -> {
                    if (data != null) {
                        presenter.uploadSound(data.data)
                    } else {
                        Toast.makeText(this, "Falha na obtenção do Som", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_adicionar_audio)
        // Must come before setupPresenterAndViews, whose initialize call reads the lateinit db,
        // storage and politico set here.
        setupToolbarAndFirebase()
        setupPresenterAndViews()
    }

    /**
     * The home arrow finishes the activity, and super still runs for every item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

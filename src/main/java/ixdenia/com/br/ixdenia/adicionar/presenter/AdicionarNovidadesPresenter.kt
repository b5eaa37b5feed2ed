/*
 * Lets the user compose a news entry with a title, a type chosen from a spinner, a link or YouTube
 * URL and an active toggle, and saves it to the Firestore collection "Principal". The fragment
 * calls bindViews first to fill the lateinit fields, then setupSpinner and setupListeners. After
 * that, spinner selections update tipo and hide or show the image-link controls. Paste buttons
 * fill fields from the clipboard, and the save button builds an Atual and writes it, with
 * onSaveComplete clearing the form on success.
 */
package ixdenia.com.br.ixdenia.adicionar.presenter

import android.content.ClipDescription
import android.content.Context
import android.content.ClipboardManager
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.Toast
import android.widget.ToggleButton
import app.fragment.AddNewsFragment
import br.com.eldevia.core.model.Atual
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Each lateinit view field below is read by the listeners, so touching them before bindViews
 * throws UninitializedPropertyAccessException.
 */
class AdicionarNovidadesPresenter(val adicionarNovidadesFragment: AddNewsFragment) : AddNewsPresenter {

    private lateinit var tipoSpinner: Spinner
    private lateinit var urlYouTubeButton: ImageButton
    private lateinit var urlImagemButton: ImageButton
    private lateinit var urlTituloButton: ImageButton
    private lateinit var ativo: ToggleButton
    private lateinit var salvar: Button
    private lateinit var titulo: EditText
    private lateinit var urlYouTube: EditText
    private lateinit var urlLink: EditText
    private lateinit var db: FirebaseFirestore

    private var youtubeSelected = false
    /**
     * Holds the spinner text last selected, for example "youtube". It stays empty until the first
     * onItemSelected call, so saving before that takes the non-YouTube branch.
     */
    private var tipo = ""

    /**
     * Builds a fresh adapter over the six fixed categories each time it runs, which clearFields
     * relies on to repopulate the spinner.
     */
    override fun setupSpinner() {

        val categorias = listOf("link", "imagem", "mp4", "audio", "youtube", "aovivo")
        val arrayAdapter = ArrayAdapter(adicionarNovidadesFragment.requireContext(), android.R.layout.simple_spinner_item, categorias)
        tipoSpinner.adapter = arrayAdapter
    }

    override fun setupListeners() {
        tipoSpinner.onItemSelectedListener = createItemSelectedListener()
        urlImagemButton.setOnClickListener { onColarUrlImagemClick(it) }
        urlTituloButton.setOnClickListener { onColarTituloClick(it) }
        urlYouTubeButton.setOnClickListener { onColarUrlYoutubeClick(it) }
        salvar.setOnClickListener { onSalvarClick(it) }
    }

    /**
     * The parameters cross over: the urlLinkImagem argument becomes the urlLink field and the
     * urlLink argument becomes the urlYouTube field.
     */
    override fun bindViews(
        titulo: EditText,
        spinner: Spinner,
        urlLink: EditText,
        buttonColaUrlYoutube: ImageButton,
        ativo: ToggleButton,
        salvar: Button,
        urlLinkImagem: EditText,
        buttonColaUrlImagem: ImageButton,
        urlTituloButton: ImageButton,
        db: FirebaseFirestore
    ) {
        this.tipoSpinner = spinner
        this.urlYouTubeButton = buttonColaUrlYoutube
        this.urlImagemButton = buttonColaUrlImagem
        this.urlTituloButton = urlTituloButton
        this.ativo = ativo
        this.titulo = titulo
        this.urlLink = urlLinkImagem
        this.urlYouTube = urlLink
        this.salvar = salvar
        this.db = db
    }

    /**
     * Runs after a successful save. It empties the three text fields and rebuilds the spinner
     * adapter; the active toggle is left as it was.
     */
    fun clearFields() {
        urlYouTube.text.clear()
        urlLink.text.clear()
        titulo.text.clear()
        setupSpinner()
    }

    fun createItemSelectedListener(): AdapterView.OnItemSelectedListener {
        return object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Both "youtube" and "aovivo" hide the image-link field and its paste button and
                // clear that field, so a stale link cannot reach the save. Any other type shows
                // them again.
                tipo = (parent?.getItemAtPosition(position)).toString()
                if((parent?.getItemAtPosition(position)).toString() == "youtube" || (parent?.getItemAtPosition(position).toString() == "aovivo")) {
                    youtubeSelected = true
                    urlLink.visibility = View.GONE
                    urlLink.text.clear()
                    urlImagemButton.visibility = View.GONE
                } else {
                    urlLink.visibility = View.VISIBLE
                    urlImagemButton.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Only a plain-text primary clip is pasted, taking its first item. It returns whatever the
     * field holds afterwards, which stays empty when callers cleared it first and the clip was not
     * text.
     */
    fun pasteFromClipboard(edit: EditText): String {
        val clipboard = adicionarNovidadesFragment.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        if(clipboard.hasPrimaryClip()) {
            if(clipboard.primaryClipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) == true) {
                val clipboardData = clipboard.primaryClip
                val item = clipboardData?.getItemAt(0)
                edit.setText(item?.text.toString())
            }
        }
        return edit.text.toString()
    }

    // Each entry is stored under a new document with its own generated id
    fun saveNovidade(atual: Atual) {
        db.collection("Principal").document().set(atual).addOnCompleteListener { task -> onSaveComplete(task) }
    }

    /**
     * Runs when the Firestore write finishes. On failure the fields are kept so the user can
     * retry.
     */
    private fun onSaveComplete(task: Task<Void>) {
        if(task.isSuccessful) {
            Toast.makeText(adicionarNovidadesFragment.context, "SUCESSO", Toast.LENGTH_SHORT).show()
            clearFields()
        } else {
            Toast.makeText(adicionarNovidadesFragment.context, "FALHA", Toast.LENGTH_SHORT).show()
        }
    }

    private fun onColarUrlImagemClick(view: View) {
        if(urlLink.text.toString().length > 0) {
            urlLink.text.clear()
        }
        pasteFromClipboard(urlLink)
    }

    private fun onColarTituloClick(view: View) {
        if(titulo.text.length > 0) {
            titulo.text.clear()
        }
        pasteFromClipboard(titulo)
    }

    /**
     * For the YouTube types the pasted text must contain "youtube.com" or "youtu.be", otherwise
     * the field is emptied again. For other types the paste is accepted unchecked.
     */
    private fun onColarUrlYoutubeClick(view: View) {
        if(urlYouTube.text.length > 0) {
            urlYouTube.text.clear()
        }
        if((tipo == "youtube" || tipo == "aovivo")) {
            val urlClipboard = pasteFromClipboard(urlYouTube)
            if(urlClipboard.contains("youtube.com") || urlClipboard.contains("youtu.be")) {
                Toast.makeText(adicionarNovidadesFragment.context, "URL Valida", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(adicionarNovidadesFragment.context, "URL invalida", Toast.LENGTH_SHORT).show()
                urlYouTube.text.clear()
            }
        } else {
            pasteFromClipboard(urlYouTube)
        }
    }

    /**
     * Blank required fields make the click return silently with no message and no write.
     */
    private fun onSalvarClick(view: View) {
        var atual: Atual
        if(tipo == "youtube" || tipo == "aovivo") {
            if(titulo.text.toString().isBlank()) {
                return
            }
            if(urlYouTube.text.toString().isBlank()) {
                return
            }
            // Only the last path segment of the video URL is stored
            atual = Atual(
                urlYouTube.text.toString().substringAfterLast("/"),
                tipo,
                titulo.text.toString(),
                null,
                "",
                ativo.isChecked
            )
        } else {
            // Here the image link and the title are required, while the value from the YouTube
            // field is stored whole and may be blank.
            if(urlLink.text.toString().isBlank()) {
                return
            }
            if(titulo.text.toString().isBlank()) {
                return
            }
            atual = Atual(
                urlYouTube.text.toString(),
                tipo,
                titulo.text.toString(),
                null,
                urlLink.text.toString(),
                ativo.isChecked
            )
        }
        // Saving is asynchronous, so the form stays filled until onSaveComplete reports success.
        saveNovidade(atual)
    }
}

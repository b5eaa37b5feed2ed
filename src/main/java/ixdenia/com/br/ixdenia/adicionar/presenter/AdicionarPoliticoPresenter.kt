/*
 * Backs the add-politician form. It keeps references to the fragment's views, computes the next
 * free id from the loaded list, and writes a new Politico document to the Firestore collection
 * Politicos, keyed by name. Callers must bind the views before setPoliticos and setListeners, and
 * must supply the Firebase instances before a save. With an image picked through setImageUri, a
 * save first uploads the file to Storage and stores its download URL. Otherwise it stores the text
 * typed in the image field as the URL. A successful write clears the form.
 */
package ixdenia.com.br.ixdenia.adicionar.presenter

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import app.fragment.AddPoliticoFragment
import br.com.eldevia.core.model.Politico
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask

class AdicionarPoliticoPresenter(val fragment: AddPoliticoFragment) : AddPoliticoPresenter {

    private lateinit var politicos: List<Politico>
    private lateinit var db: FirebaseFirestore
    private lateinit var storage: FirebaseStorage

    private var imageUri: Uri? = null
    /**
     * Chooses the save path in salvarPolitico. setImageUri and limparCampos keep it equal to
     * imageUri != null.
     */
    private var hasImage = false
    /**
     * Stays 0 until setPoliticos runs, and the novoId > 0 checks refuse to save before that.
     */
    private var novoId: Long = 0

    private lateinit var nomeField: EditText
    private lateinit var imagemField: EditText
    private lateinit var partidoField: EditText
    private lateinit var resumoField: EditText
    private lateinit var tagsField: EditText
    private lateinit var salvarButton: Button
    private lateinit var uploadButton: ImageButton
    private lateinit var ativoToggle: ToggleButton
    private lateinit var idText: TextView

    override fun bindViews(
        layout_adicionar_politico_nome: EditText,
        layout_adicionar_politico_imagem: EditText,
        layout_adicionar_politico_partido: EditText,
        layout_adicionar_politico_resumo: EditText,
        layout_adicionar_politico_tags: EditText,
        layout_adicionar_politico_salvar: Button,
        layout_adicionar_politico_upload: ImageButton,
        layout_adicionar_politico_ativo: ToggleButton,
        layout_adicionar_politico_id: TextView
    ) {
        imagemField = layout_adicionar_politico_imagem
        nomeField = layout_adicionar_politico_nome
        partidoField = layout_adicionar_politico_partido
        resumoField = layout_adicionar_politico_resumo
        salvarButton = layout_adicionar_politico_salvar
        tagsField = layout_adicionar_politico_tags
        uploadButton = layout_adicionar_politico_upload
        ativoToggle = layout_adicionar_politico_ativo
        idText = layout_adicionar_politico_id
    }

    override fun setFirebase(db: FirebaseFirestore, storage: FirebaseStorage) {
        this.db = db
        this.storage = storage
    }

    override fun setPoliticos(lista: List<Politico>) {
        this.politicos = lista
        // Takes the largest non-null id plus one. Ids 3, 7 and null give 8, while an empty list or
        // all-null ids give 1. idText must already be bound.
        novoId = (lista.mapNotNull { it.id }.maxOrNull() ?: 0) + 1
        idText.text = "ID do novo Politico $novoId"
    }

    override fun setListeners() {
        uploadButton.setOnClickListener(this::openImagePicker)
        salvarButton.setOnClickListener(this::salvarPolitico)
    }

    /**
     * A null uri picks no image, though the field then shows "null". A save clears the pick, so
     * the next entry starts without one.
     */
    override fun setImageUri(uri: Uri?) {
        imageUri = uri
        imagemField.setText(uri?.lastPathSegment.toString())
        hasImage = uri != null
    }

    private fun openImagePicker(view: View) {
        // The fragment starts the chooser, so the result goes to the fragment's onActivityResult
        // rather than the activity's.
        val intent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
        // Request code 10 identifies the image picker result
        fragment.startActivityForResult(Intent.createChooser(intent, "Escolha o App"), 10)
    }

    private fun salvarPolitico(view: View) {
        if (hasImage) {
            val nome = nomeField.text.toString()
            val partido = partidoField.text.toString()
            val resumo = resumoField.text.toString()
            // Split on commas only, without trimming, so "a, b" gives "a" and " b".
            val tags = tagsField.text.toString().split(',').toList()
            val ativo = ativoToggle.isChecked
            // An empty name returns silently, without the toast the other failures show.
            if (nome == "") {
                return
            }
            // Stricter than the no-image path. A five-letter name such as Maria fails here (it
            // needs more than 5) but passes there (it needs more than 1). On success the file goes
            // under the Storage path "name / last path segment", and the record is written only
            // after the upload succeeds.
            if (nome.length > 5 && partido.length > 1 && resumo.length > 4 && novoId > 0) {
                val imagemNova = "$nome / ${imageUri?.lastPathSegment}"
                val referencia = storage.getReference(imagemNova)
                imageUri?.let { uri ->
                    referencia.putFile(uri).addOnSuccessListener { taskSnapshot ->
                        onImageUploaded(
                            ativo,
                            nome,
                            partido,
                            tags,
                            resumo,
                            taskSnapshot
                        )
                    }
                }
                return
            }
        } else {
            val nome = nomeField.text.toString()
            val partido = partidoField.text.toString()
            val imagem = imagemField.text.toString()
            val resumo = resumoField.text.toString()
            val tags = tagsField.text.toString().split(',').toList()
            val ativo = ativoToggle.isChecked
            // On this path the image field's own text becomes the stored image URL, and it must be
            // longer than 5 characters.
            if (nome.length > 1 && imagem.length > 5 && partido.length > 1 && resumo.length > 4 && novoId > 0
            ) {
                val politico = Politico(ativo, novoId, imagem, nome, partido, tags, 1, resumo)
                // The document id is the name, so Firestore's set replaces any existing politician
                // with the same name.
                db.collection("Politicos").document(politico.nome!!).set(politico).addOnSuccessListener { aVoid -> onSaved(aVoid) }
                return
            }
        }
        Toast.makeText(fragment.context, "Preencha todos os dados", Toast.LENGTH_SHORT).show()
    }

    private fun onImageUploaded(
        ativo: Boolean,
        nome: String,
        partido: String,
        tags: List<String>,
        resumo: String,
        taskSnapshot: UploadTask.TaskSnapshot
    ) {
        // On an upload error, the toast shows and no document is written.
        if (taskSnapshot.error != null) {
            Toast.makeText(fragment.context, "Erro ao enviar imagem", Toast.LENGTH_SHORT).show()
            return
        }
        Log.d(javaClass.name, taskSnapshot.downloadUrl.toString())
        // Builds the same record as the no-image path, except that the image is the upload's
        // download URL.
        val politico = Politico(ativo, novoId, taskSnapshot.downloadUrl.toString(), nome, partido, tags, 1, resumo)
        db.collection("Politicos").document(politico.nome!!).set(politico).addOnSuccessListener { aVoid -> onSavedAfterUpload(aVoid) }
    }

    private fun onSavedAfterUpload(aVoid: Void?) {
        limparCampos()
    }

    private fun onSaved(aVoid: Void?) {
        limparCampos()
    }

    /**
     * tagsField and idText keep their values, so the next entry reuses the old tags.
     */
    private fun limparCampos() {
        imageUri = null
        hasImage = false
        nomeField.setText("")
        imagemField.setText("")
        partidoField.setText("")
        ativoToggle.isChecked = false
        resumoField.setText("")
    }
}

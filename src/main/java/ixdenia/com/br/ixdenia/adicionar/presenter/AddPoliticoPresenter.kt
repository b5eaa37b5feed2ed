/*
 * Declares a politician-form presenter fed through separate calls: the views in bindViews,
 * Firestore and Storage handles in setFirebase, the existing politicians in setPoliticos, and a
 * picked picture in setImageUri.
 */
package ixdenia.com.br.ixdenia.adicionar.presenter

import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ToggleButton
import br.com.eldevia.core.model.Politico
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage

interface AddPoliticoPresenter {
    fun bindViews(
        nome: EditText,
        imagem: EditText,
        partido: EditText,
        descricao: EditText,
        apelidos: EditText,
        saveButton: Button,
        uploadButton: ImageButton,
        ativoToggle: ToggleButton,
        idText: TextView
    )
    fun setFirebase(db: FirebaseFirestore, storage: FirebaseStorage)
    fun setPoliticos(lista: List<Politico>)
    fun setListeners()
    /**
     * The parameter is nullable, so an implementation has to cope with a picker that returned no
     * address.
     */
    fun setImageUri(uri: Uri?)
}

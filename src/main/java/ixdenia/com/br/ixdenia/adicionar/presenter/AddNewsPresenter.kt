/*
 * Declares a news-form presenter. bindViews is the only method that passes in the form's fields,
 * paste buttons, save button and a FirebaseFirestore; setupSpinner and setupListeners take no
 * arguments.
 */
package ixdenia.com.br.ixdenia.adicionar.presenter

import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.ToggleButton
import com.google.firebase.firestore.FirebaseFirestore

interface AddNewsPresenter {
    fun setupSpinner()
    fun setupListeners()
    fun bindViews(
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
    )
}

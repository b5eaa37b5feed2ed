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
        tipo: EditText,
        politico: Spinner,
        linkIdNoticia: EditText,
        buttonColaLink: ImageButton,
        ativoToggle: ToggleButton,
        salvarButton: Button,
        uniqueIdKeyImagem: EditText,
        buttonColarKeyImagem: ImageButton,
        buttonColarIdImagem: ImageButton,
        fireStore: FirebaseFirestore
    )
}

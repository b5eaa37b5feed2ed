/*
 * Declares an audio-form presenter. bindViews receives the form's text fields, upload buttons,
 * progress bars and progress texts. initialize supplies Firestore, Storage and the Politico, and
 * separate calls upload a sound or an image and load the next id.
 */
package ixdenia.com.br.ixdenia.adicionar.presenter

import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.ToggleButton
import br.com.eldevia.core.model.Politico
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.storage.FirebaseStorage

interface AdicionarAudioContract {
    /**
     * Each parameter is named after a layout id listed in ViewIds, so a caller can pass the views
     * found by those constants in this order.
     */
    fun bindViews(layout_adicionar_audio_titulo: EditText, layout_adicionar_audio_resumo: EditText, layout_adicionar_audio_url_som: EditText,
                  layout_adicionar_audio_context_ativo: ToggleButton, layout_adicionar_audio_salvar: Button, layout_adicionar_audio_tags: EditText,
                  layout_adicionar_audio_id: TextView, layout_adicionar_imagem_url_imagem: EditText,
                  layout_adicionar_audio_url_upload_img: ImageButton, layout_adicionar_audio_url_upload_som: ImageButton, layout_adicionar_audio_progress_som: ProgressBar,
                  layout_adicionar_audio_progress_img: ProgressBar, layout_adicionar_audio_progress_som_txt: TextView, layout_adicionar_audio_progress_img_txt: TextView,
                  layout_adicionar_audio_youtube: EditText, layout_adicionar_audio_url_upload_firebase: ImageButton, layout_adicionar_audio_url_upload_img_firebase: ImageButton,
                  layout_adicionar_audio_url_youtube_firebase: ImageButton)
    fun setListeners()
    /**
     * uploadSound and uploadImage both take a nullable Uri, so an empty picker result reaches them
     * as null.
     */
    fun uploadSound(data: Uri?)
    fun loadNextId()
    fun initialize(db: FirebaseFirestore, fireStore: FirebaseStorage, politico: Politico)
    fun uploadImage(data: Uri?)
}

/*
 * Drives a screen that adds an audio record for one politician. It holds the screen's widgets, the
 * Firestore and Storage handles and the politician, then wires the buttons. bindViews and
 * initialize fill the lateinit fields and must run before setListeners, loadNextId or either
 * upload method, or those throw on first access. loadNextId keeps nextAudioId current from a
 * snapshot listener on Politicos/{nome}/audios, and the upload methods put files under a path
 * built from that id and remember their download URLs. On save, the remembered URLs win over the
 * typed ones, the record is written under nextAudioId, and a successful write clears the form.
 */
package ixdenia.com.br.ixdenia.adicionar.presenter

import android.app.Activity
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import br.com.eldevia.core.model.Audio
import br.com.eldevia.core.model.Politico

import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.storage.FirebaseStorage

import com.koushikdutta.ion.Ion

import java.text.DecimalFormat
import java.util.Date

/**
 * activity supplies the Context for toasts, the clipboard and MediaPlayer, and it launches the
 * file pickers.
 */
class AdicionarAudioPresenter(val activity: Activity) : AdicionarAudioContract {
    private lateinit var uploadFirebaseButton: ImageButton
    private lateinit var imageUrlEditText: EditText
    private lateinit var tagsEditText: EditText
    private lateinit var youtubeEditText: EditText
    private lateinit var summaryEditText: EditText
    private lateinit var soundUrlEditText: EditText
    private lateinit var titleEditText: EditText
    private lateinit var idTextView: TextView
    private lateinit var imageProgressText: TextView
    private lateinit var soundProgressText: TextView
    private lateinit var imageProgressBar: ProgressBar
    private lateinit var activeToggle: ToggleButton
    private lateinit var uploadImageButton: ImageButton
    private lateinit var uploadSoundButton: ImageButton
    private lateinit var uploadImageFirebaseButton: ImageButton
    private lateinit var youtubeFirebaseButton: ImageButton
    private lateinit var soundProgressBar: ProgressBar
    private lateinit var saveButton:Button
    private lateinit var db : FirebaseFirestore
    private lateinit var politico : Politico
    private lateinit var fireStorage: FirebaseStorage
    /**
     * An empty string means no image was uploaded since the last clear, so the save reads the
     * image URL from the text field instead.
     */
    private var uploadedImageUrl: String? = ""
    /**
     * Follows the same rule as uploadedImageUrl, but for the sound file.
     */
    private var uploadedSoundUrl: String? = ""
    /**
     * This value names the Firestore document, the storage folder and the audio's id field at the
     * same time.
     */
    private var nextAudioId = "1"


    /**
     * Only stores the widgets. setListeners reads several of these fields at call time, so this
     * must run first or it throws UninitializedPropertyAccessException.
     */
    override fun bindViews(layout_adicionar_audio_titulo: EditText, layout_adicionar_audio_resumo: EditText, layout_adicionar_audio_url_som: EditText,
                           layout_adicionar_audio_context_ativo: ToggleButton, layout_adicionar_audio_salvar: Button, layout_adicionar_audio_tags: EditText,
                           layout_adicionar_audio_id: TextView, layout_adicionar_imagem_url_imagem: EditText,
                           layout_adicionar_audio_url_upload_img: ImageButton, layout_adicionar_audio_url_upload_som: ImageButton, layout_adicionar_audio_progress_som: ProgressBar,
                           layout_adicionar_audio_progress_img: ProgressBar, layout_adicionar_audio_progress_som_txt: TextView, layout_adicionar_audio_progress_img_txt: TextView,
                           layout_adicionar_audio_youtube: EditText, layout_adicionar_audio_url_upload_firebase: ImageButton, layout_adicionar_audio_url_upload_img_firebase: ImageButton,
                           layout_adicionar_audio_url_youtube_firebase: ImageButton) {
        this.titleEditText = layout_adicionar_audio_titulo
        this.summaryEditText = layout_adicionar_audio_resumo
        this.soundUrlEditText = layout_adicionar_audio_url_som
        this.activeToggle = layout_adicionar_audio_context_ativo
        this.saveButton = layout_adicionar_audio_salvar
        this.tagsEditText = layout_adicionar_audio_tags
        this.idTextView = layout_adicionar_audio_id
        this.imageUrlEditText = layout_adicionar_imagem_url_imagem
        this.uploadImageButton = layout_adicionar_audio_url_upload_img
        this.uploadSoundButton = layout_adicionar_audio_url_upload_som
        this.soundProgressBar = layout_adicionar_audio_progress_som
        this.imageProgressBar = layout_adicionar_audio_progress_img
        this.imageProgressText = layout_adicionar_audio_progress_img_txt
        this.soundProgressText = layout_adicionar_audio_progress_som_txt
        this.youtubeEditText = layout_adicionar_audio_youtube
        this.uploadFirebaseButton = layout_adicionar_audio_url_upload_firebase
        this.uploadImageFirebaseButton = layout_adicionar_audio_url_upload_img_firebase
        this.youtubeFirebaseButton = layout_adicionar_audio_url_youtube_firebase
    }

    /**
     * Registering the listeners needs only bindViews. The click handlers also read politico, db
     * and fireStorage, so initialize must have run before the first click.
     */
    override fun setListeners() {
        saveButton.setOnClickListener {
            var sound: String? = ""
            // An uploaded sound takes priority, and the typed URL is used only when nothing was
            // uploaded.
            if(uploadedSoundUrl == "") {
                sound = soundUrlEditText.text.toString()
            }else{
                sound = uploadedSoundUrl
            }
            var image: String? = ""
            if(uploadedImageUrl == "") {
                image = imageUrlEditText.text.toString()
            }else{
                image = uploadedImageUrl
            }
            val title = titleEditText.text.toString()
            val resumo = summaryEditText.text.toString()
            // split keeps spaces and empty pieces: "a, b" gives ["a", " b"], and an empty field
            // gives a list with one empty string.
            val tags =tagsEditText.text.split(',').toMutableList()
            val youtube =youtubeEditText.text.toString()
            // Both checks are strict: a title of "abc" and a six-character summary pass, while a
            // title of "ab" fails.
            if(title.length > 2 && resumo.length > 5){
                // Every saved audio starts inactive and unapproved. activeToggle is not read here.
                val audio = Audio(id = nextAudioId, politico = politico.nome!!, titulo = title, resumo = resumo, tags = tags,  ativo = false,
                            validar = false, urlImagem = image, urlAudio = sound,
                            data = Date() , urlVideo = youtube)
                // set replaces any document with this id, so saving twice before loadNextId's
                // listener moves the id on writes to the same document. After a successful write,
                // that listener sees the new document and moves nextAudioId on, for example from
                // "3" to "4".
                db.collection("Politicos").document(politico.nome!!).collection("audios").document(nextAudioId)
                    .set(audio).addOnCompleteListener { task -> if(task.isSuccessful ){
                    Toast.makeText(activity, "Audio Salvo para o politico - "+politico.nome, Toast.LENGTH_LONG).show()
                    clearFields()
                }
                else{
                   Toast.makeText(activity, "ERRO AO SALVAR AUDIO para o politico - "+politico.nome, Toast.LENGTH_LONG).show()
                    }
                }
            }else{
                Toast.makeText(activity, "Preencha os todos os dados", Toast.LENGTH_LONG).show()
            }
        }
        uploadImageButton.setOnClickListener {
            // The bar is shown before the picker opens, and only a successful uploadImage hides it
            // again.
            imageProgressBar.visibility = View.VISIBLE

            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT
            // The pick result comes back to the activity with request code 10 here and 11 for
            // sounds, which is how image and sound picks differ.
            activity.startActivityForResult(Intent.createChooser(intent,"Escolha o App"),10)
        }
        uploadSoundButton.setOnClickListener {
            soundProgressBar.visibility = View.VISIBLE
            val intent = Intent()
            intent.type = "audio/*"
            intent.action = Intent.ACTION_GET_CONTENT
            activity.startActivityForResult(Intent.createChooser(intent,"Escolha o App"),11)
        }
        uploadFirebaseButton.setOnClickListener {
            // The field is emptied first, so it stays empty when the clipboard holds no plain
            // text.
            if(soundUrlEditText.text.toString().length >0) soundUrlEditText.setText("")
            val cp = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if(cp.hasPrimaryClip()) {
                val clipDescription = cp.primaryClipDescription
                val haveText = clipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                if(haveText == true){
                    // Only the first clip item is read.
                    val clipItem = cp.primaryClip?.getItemAt(0)
                    val pasteData = "${clipItem?.text}"
                    soundUrlEditText.setText(pasteData)
                    // Try to open the pasted link to check that it is a playable sound
                    try {
                        // Errors thrown at once by setDataSource or prepareAsync go to the catch
                        // below. Failures found while opening in the background go to the error
                        // listener.
                        val mp = MediaPlayer()
                        mp.setDataSource(activity, Uri.parse(pasteData))
                        // The link opens in the background: the prepared listener reports that it
                        // opened, the error listener that it did not, and each frees the player.
                        mp.setOnPreparedListener(MediaPlayer.OnPreparedListener { mediaPlayer -> Toast.makeText(activity,"URL Ok",Toast.LENGTH_SHORT).show()
                        mediaPlayer.release()
                        })
                        mp.setOnErrorListener(MediaPlayer.OnErrorListener { mediaPlayer, _, _ ->
                            Toast.makeText(activity,"ERRO na URL",Toast.LENGTH_SHORT).show()
                            mediaPlayer.release()
                                // Returning true marks the error as handled, so MediaPlayer does
                                // not go on to call a completion listener.
                                true
                        })
                        mp.prepareAsync()
                    }catch (e : Exception){
                        Toast.makeText(activity,"ERRO na URL",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        uploadImageFirebaseButton.setOnClickListener {
            if(imageUrlEditText.text.toString().length >0) imageUrlEditText.setText("")
            val cp = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if(cp.hasPrimaryClip()) {
                val clipDescription = cp.primaryClipDescription
                val haveText = clipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                if(haveText == true){
                    val clipItem = cp.primaryClip?.getItemAt(0)
                    val pasteData = "${clipItem?.text}"
                    imageUrlEditText.setText(pasteData)
                    // Ion loads the pasted link into the image upload button itself, so a working
                    // link also shows up as the button's picture. e is null only when the load
                    // succeeded.
                    Ion.with(uploadImageButton).smartSize(true).load(pasteData).setCallback { e,result ->
                        Toast.makeText(activity,if(e ==null) "Link Ok" else "Link Invalido"  ,Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        youtubeFirebaseButton.setOnClickListener {
            if(youtubeEditText.text.toString().length >0) youtubeEditText.setText("")
            val cp = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            if(cp.hasPrimaryClip()) {
                val clipDescription = cp.primaryClipDescription
                val haveText = clipDescription?.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                if(haveText == true){
                    val clipItem = cp.primaryClip?.getItemAt(0)
                    val pasteData = "${clipItem?.text}"
                    // This is a substring check only: any text containing either host name is
                    // accepted, and other text is not put in the field.
                    if(pasteData.contains("youtube.com") || pasteData.contains("youtu.be")) {
                       youtubeEditText.setText(pasteData)
                    }else{
                       Toast.makeText(activity,"URL invalida",Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    // Uploads the chosen image and shows it on the image upload button
    override fun uploadImage(data: Uri?) {
        val key= "${data?.lastPathSegment}"
        // Image files also go under the "som" folder. If nome is null the concatenation still
        // builds a path that starts with "null/". Spaces in the file name are kept here, unlike in
        // uploadSound.
        val ref = fireStorage.getReference(politico.nome+"/som/"+nextAudioId+"/"+key)
        if(data != null){
            // Percent example: 512 of 2048 bytes gives 25.0, shown as "25%". 1 of 3 gives 33.33…,
            // shown as "33.33%", because "#.##" keeps at most two decimals and drops trailing
            // zeros.
            ref.putFile(data).addOnProgressListener { taskSnapshot ->
                val percent = taskSnapshot.bytesTransferred*100.0/taskSnapshot.totalByteCount
                val format = DecimalFormat("#.##")

                with(format){
                    this.toLocalizedPattern()
                }


                imageProgressText.visibility = View.VISIBLE
                imageProgressBar.visibility = View.VISIBLE
                imageProgressText.text = "${format.format(percent)}%"
            }.addOnSuccessListener {
               // The field shows only the file name, while uploadedImageUrl holds the download URL
               // that the save will store.
               if(it.error == null) {
                   imageUrlEditText.setText(data.lastPathSegment)
                   imageProgressBar.visibility = View.GONE
                   uploadedImageUrl = "${it.downloadUrl}"
                   // The preview reloads from the local Uri, not from the uploaded copy.
                   Ion.with(uploadImageButton).smartSize(true).load("${data}").setCallback {e,result ->
                       Toast.makeText(activity,if(e ==null) "Imagem Enviada" else "Erro no enviod a imagem",Toast.LENGTH_SHORT).show()
                   }
               }else{
                   Toast.makeText(activity,"Erro " + it.error,Toast.LENGTH_LONG).show()
               }
            }
        }
    }

    /**
     * The listener runs once now and again on every change to the collection, so nextAudioId and
     * the label follow saves from this screen or anywhere else.
     */
    override fun loadNextId() {
        val valueEventListener = object : EventListener<QuerySnapshot> {
            override fun onEvent(dataSnapshot: QuerySnapshot?, databaseError: FirebaseFirestoreException?) {
                val audios = ArrayList<Audio>()
                // A null snapshot, which the listener gets on error, leaves audios empty and so
                // keeps the current id.
                if (dataSnapshot != null) {
                    for (documentSnapshot in dataSnapshot) {
                        val audio = documentSnapshot.toObject(Audio::class.java)
                        audios.add(audio!!)
                    }

                }
                // The next id follows the highest numeric id among the politician's audios
                if (audios.isNotEmpty()) {
                    // Ids that are not whole numbers are skipped. With "1", "2" and "abc" the
                    // maximum is 2 and the next id is "3", and if no id is numeric the result is
                    // "1". An empty collection keeps whatever id was set before, "1" at first.
                    nextAudioId = "${(audios.mapNotNull { it.id().toIntOrNull() }.maxOrNull() ?: 0) + 1}"
                }
                idTextView.text = "ID do proximo audio - $nextAudioId"
            }
        }
        // nome!! throws if the politician has no name, while the storage paths would instead build
        // a path starting with "null".
        db.collection("Politicos").document(politico.nome!!).collection("audios").addSnapshotListener(valueEventListener)

    }

    /**
     * This must run before loadNextId, either upload and any save click, all of which read these
     * lateinit fields.
     */
    override fun initialize(db :FirebaseFirestore, fireStore: FirebaseStorage, politico: Politico) {
        this.db = db
        this.politico = politico
        this.fireStorage = fireStore
    }

    // Uploads the chosen sound file and keeps its download url
    override fun uploadSound(data: Uri?) {
        // The bar shown by the sound button is hidden at once. Progress is then shown only in
        // soundProgressText, which stays visible after the upload.
        soundProgressBar.visibility= View.GONE

        // Spaces become underscores, so "my song.mp3" is stored as "my_song.mp3". With a null Uri
        // the key is "null", but nothing is uploaded because the block below is skipped.
        val key= "${data?.lastPathSegment?.replace(" ","_")}"
        val ref = fireStorage.getReference(politico.nome+"/som/"+nextAudioId+"/"+key)
        if(data != null){
            ref.putFile(data).addOnProgressListener { taskSnapshot ->
                val percent = taskSnapshot.bytesTransferred*100.0/taskSnapshot.totalByteCount
                val format = DecimalFormat("#.##")

                with(format){
                    this.toLocalizedPattern()
                }


                soundProgressText.visibility = View.VISIBLE
                soundProgressText.text = "${format.format(percent)}%"
            }.addOnSuccessListener {
                if(it.error == null) {
                    // The download URL is what the save stores, while the field only shows the
                    // original file name.
                    uploadedSoundUrl = "${it.downloadUrl}"
                    soundUrlEditText.setText(data.lastPathSegment)
                }else{
                    Toast.makeText(activity,"Erro " + it.error,Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Resetting both URLs makes the next save read the text fields again. nextAudioId, the id
     * label and the progress views are left as they are.
     */
    private fun clearFields() {
        uploadedSoundUrl = ""
        uploadedImageUrl = ""

        titleEditText.setText("")
        summaryEditText.setText("")
        soundUrlEditText.setText("")
        activeToggle.isChecked  = false
        tagsEditText.setText("")
        imageUrlEditText.setText("")
        youtubeEditText.setText("")
    }

}

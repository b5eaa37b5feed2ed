/*
 * Downloads an AudioItem's image or audio with Ion into the app's external media folders, then
 * either copies the file into the shared MediaStore or offers it through a share chooser.
 * downloadMedia chooses what to fetch from a type string. In the "ambos" case the audio download
 * starts only inside the image's success callback, so the two run one after the other. MediaStore
 * copies run on Dispatchers.IO inside a GlobalScope launch, and failures in it are logged on the
 * main thread. downloadRingtone and downloadPicture name the file after the URL's last path
 * segment and pass it to a share callback, which builds an ACTION_SEND intent from a URI made by
 * getShareUri.
 */
package ixdenia.com.br.ixdenia.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.FileProvider
import app.result.AudioItem
import br.com.eldevia.core.MediaDirectory
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.AnimateGifMode
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext

/**
 * Holds no state; each method works only on the Context and values passed to it.
 */
object MediaShareUtils {

    /**
     * Builds an android.resource URI from the package name and the drawable id. ANIMATE makes a
     * GIF placeholder play, and smartSize lets Ion scale the image to the view.
     */
    fun loadPlaceholderImage(img: ImageView) {
        Ion.with(img)
            .animateGif(AnimateGifMode.ANIMATE)
            .smartSize(true)
            .load("android.resource://" + img.context.packageName + "/" + br.com.eldevia.core.R.drawable.placeholder)
    }

    /**
     * Returns an Ion callback that shares the downloaded file, with name as the text extra. An
     * empty pkg leaves any app free to receive the share, while a package name limits it to that
     * app. Even then, the intent still goes through the chooser.
     */
    private fun shareImageCallback(
        name: String?,
        context: Context,
        pkg: String = ""
    ): FutureCallback<File> = FutureCallback { e, file ->
        if (e == null) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, name)
            shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(context, file))
            // The MIME type uses the file extension as it stands, so "foto.gif" gives "image/gif".
            shareIntent.type = "image/${file?.extension}"
            if (pkg != "") {
                shareIntent.setPackage(pkg)
            }
            // The read grant lets the receiving app open the content URI. NEW_TASK, on the chooser
            // that is started too, is needed because context may not be an Activity.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(Intent.createChooser(shareIntent, "Escolha onde compartilhar").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            // When Ion reports an exception, only a toast is shown and no intent is started.
            Toast.makeText(context, "Erro no Download. Tente novamente.", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * type must be "imagem", "audio" or "ambos"; any other string does nothing. Spaces in the
     * title become underscores, so "Bom dia" is saved as "Bom_dia" plus an extension. bar is
     * hidden when a download ends, and only "ambos" makes it visible first.
     */
    fun downloadMedia(
        audio: AudioItem,
        type: String,
        context: Context,
        bar: ProgressBar? = null
    ) {
        val name = audio.title().replace(' ', '_')
        when (type) {
            "imagem" -> {
                // The match is a substring test on the whole URL, and ".gif" is checked first.
                // "x.jpg" gives ".jpg", but "x.jpeg" does not contain ".jpg" and falls through to
                // ".jpeg".
                val ext = when {
                    audio.image().contains(".gif") -> ".gif"
                    audio.image().contains(".jpg") -> ".jpg"
                    else -> ".jpeg"
                }
                val fileImagem = getOrCreateDirectory(context, MediaDirectory.PICTURE)
                // The file is first written under the app-specific Pictures folder and is only
                // copied into MediaStore after the download succeeds.
                Ion.with(context)
                    .load(audio.image())
                    .write(File(fileImagem?.absolutePath.toString() + "/" + name + ext))
                    .setCallback { e, file ->
                        bar?.visibility = View.GONE
                        if (e == null) {
                            Toast.makeText(context, "Download Completo", Toast.LENGTH_SHORT).show()
                            // The toast appears before the copy finishes. The copy runs in
                            // GlobalScope, so it is not tied to the caller's lifecycle.
                            GlobalScope.launch(createCoroutineContext()) {
                                withContext(Dispatchers.IO) {
                                    saveImageToMediaStore(context, name, file!!)
                                }
                            }
                        } else {
                            Toast.makeText(context, "Erro no Download. Tente novamente.", Toast.LENGTH_SHORT).show()
                        }
                    }
            }
            "audio" -> {
                // Audio is always saved as name plus ".mp3", whatever the URL ends with.
                val fileAudio = getOrCreateDirectory(context, MediaDirectory.RINGTONES)
                Ion.with(context)
                    .load(audio.audio())
                    .write(File(fileAudio?.absolutePath.toString() + "/" + name + ".mp3"))
                    .setCallback { e, file ->
                        bar?.visibility = View.GONE
                        if (e == null) {
                            Toast.makeText(context, "Download Completo", Toast.LENGTH_SHORT).show()
                            GlobalScope.launch(createCoroutineContext()) {
                                withContext(Dispatchers.IO) {
                                    saveAudioToMediaStore(context, name, file!!)
                                }
                            }
                        } else {
                            Toast.makeText(context, "Erro no Download. Tente novamente.", Toast.LENGTH_SHORT).show()
                        }
                    }
            }
            "ambos" -> {
                // Only this branch shows the bar. It is set to INVISIBLE once the audio step
                // finishes.
                bar?.visibility = View.VISIBLE
                val ext = when {
                    audio.image().contains(".gif") -> ".gif"
                    audio.image().contains(".jpg") -> ".jpg"
                    else -> ".jpeg"
                }
                val fileImagem = getOrCreateDirectory(context, MediaDirectory.PICTURE)
                val jpegFile = File(fileImagem?.absolutePath.toString() + "/" + name + ext)
                // The image is fetched first, and its success shows no toast. A single "Download
                // Completo" appears after the audio succeeds, and an image failure means the audio
                // is never requested.
                Ion.with(context)
                    .load(audio.image())
                    .write(jpegFile)
                    .setCallback { e, file ->
                        // Depois da imagem, baixa tambem o audio
                        if (e == null) {
                            GlobalScope.launch(createCoroutineContext()) {
                                withContext(Dispatchers.IO) {
                                    saveImageToMediaStore(context, name, file!!)
                                }
                            }
                            // This nested download uses the same name as the image, so both files
                            // share a base name and differ only in folder and extension.
                            val fileAudio = getOrCreateDirectory(context, MediaDirectory.RINGTONES)
                            Ion.with(context)
                                .load(audio.audio())
                                .write(File(fileAudio?.absolutePath.toString() + "/" + name + ".mp3"))
                                .setCallback { e, file ->
                                    bar?.visibility = View.INVISIBLE
                                    if (e == null) {
                                        Toast.makeText(context, "Download Completo", Toast.LENGTH_SHORT).show()
                                        GlobalScope.launch(createCoroutineContext()) {
                                            withContext(Dispatchers.IO) {
                                                saveAudioToMediaStore(context, name, file!!)
                                            }
                                        }
                                    } else {
                                        Toast.makeText(context, "Erro no Download. Tente novamente.", Toast.LENGTH_SHORT).show()
                                    }
                                }
                        } else {
                            Toast.makeText(context, "Erro no Download. Tente novamente.", Toast.LENGTH_SHORT).show()
                        }
                    }
            }
        }
    }

    /**
     * From Android Q on, the image row goes into the primary external volume. Below Q the if
     * yields null, and the elvis operator falls back to EXTERNAL_CONTENT_URI.
     */
    private fun saveImageToMediaStore(context: Context, mName: String, mFile: File) {
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            null
        } ?: MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        val details = ContentValues().apply {
            // The display name joins the base name and the file's real extension, for example
            // "Bom_dia.gif".
            put(MediaStore.Images.Media.DISPLAY_NAME, "$mName.${mFile.extension}")
            // MediaStore takes only a concrete MIME type, the one of the file's extension.
            put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(mFile.extension))
        }

        // A null insert leaves uri null, and the IOException thrown for it is caught right below,
        // so failures are only logged. readBytes loads the whole file into memory. Exceptions that
        // are not IOException reach the coroutine's handler instead.
        try {
            var uri: Uri? = null
            context.contentResolver.insert(collection, details)?.also {
                uri = it
                // If openOutputStream returns null, the row stays inserted with no data and no
                // exception is raised. use also closes the stream, so the explicit close is a
                // second close.
                context.contentResolver.openOutputStream(it)?.use { stream ->
                    stream.write(mFile.readBytes())
                    stream.flush()
                    stream.close()
                }
            }
            uri ?: throw IOException("Couldn't create MediaStore entry")
        } catch (e: IOException) {
            Log.d("UTILS", e.toString())
            e.printStackTrace()
        }
    }

    /**
     * This follows the image version, but targets the Audio collection and builds the MIME type as
     * "audio/" plus the extension, so "som.mp3" gives "audio/mp3".
     */
    private fun saveAudioToMediaStore(context: Context, mName: String, mFile: File) {
        val collection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        } else {
            null
        } ?: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI

        val details = ContentValues().apply {
            // The Images.Media name constants are the shared MediaColumns names, so they also fit
            // an audio row.
            put(MediaStore.Images.Media.DISPLAY_NAME, "$mName.${mFile.extension}")
            put(MediaStore.Images.Media.MIME_TYPE, "audio/${mFile.extension}")
        }

        try {
            var uri: Uri? = null
            context.contentResolver.insert(collection, details)?.also {
                uri = it
                context.contentResolver.openOutputStream(it)?.use { stream ->
                    stream.write(mFile.readBytes())
                    stream.flush()
                    stream.close()
                }
            }
            uri ?: throw IOException("Couldn't create MediaStore entry")
        } catch (e: IOException) {
            Log.d("UTILS", e.toString())
            e.printStackTrace()
        }
    }

    /**
     * Unlike the image callback, this shows a toast in both cases, reading "Download Completo"
     * after the chooser has been started.
     */
    private fun shareAudioCallback(
        name: String?,
        context: Context,
        pkg: String = ""
    ): FutureCallback<File> = FutureCallback { e, file ->
        val result = if (e == null) {
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, name)
            shareIntent.type = "audio/${file.extension}"
            shareIntent.putExtra(Intent.EXTRA_STREAM, getShareUri(context, file))
            if (pkg != "") {
                shareIntent.setPackage(pkg)
            }
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(Intent.createChooser(shareIntent, "Escolha onde compartilhar").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            "Download Completo"
        } else {
            "Erro no Download. Tente novamente."
        }
        Toast.makeText(context, result, Toast.LENGTH_SHORT).show()
    }

    fun downloadRingtone(audio: AudioItem, context: Context) {
        val fileRingTones = getOrCreateDirectory(context, MediaDirectory.RINGTONES)
        if (fileRingTones != null) {
            val uri = Uri.parse(audio.audio())
            val name = uri?.lastPathSegment?.substringAfterLast('/')
            Ion.with(context)
                .load(audio.audio())
                .write(File(fileRingTones.path + "/$name"))
                .setCallback(shareAudioCallback(audio.title(), context))
        }
    }

    /**
     * This mirrors downloadRingtone for the image URL and shares through the image callback
     * without a package filter.
     */
    fun downloadPicture(audio: AudioItem, context: Context) {
        val filePictures = getOrCreateDirectory(context, MediaDirectory.PICTURE)
        if (filePictures != null) {
            val uri = Uri.parse(audio.image())
            val name = uri.lastPathSegment?.substringAfterLast('/')
            Ion.with(context)
                .load(audio.image())
                .write(File(filePictures.path + "/$name"))
                .setCallback(shareImageCallback(audio.title(), context))
        }
    }

    /**
     * Baixa um arquivo de audio para um destino local e invoca a callback em caso de sucesso;
     * um erro vai para onError.
     */
    fun downloadAndPlay(
        context: Context,
        urlAudio: String,
        localFile: File,
        onError: (Exception) -> Unit,
        playFile: (File) -> Unit
    ) {
        // No toast or progress UI here. The outcome goes only to the caller's callbacks, with
        // playFile on success and onError on failure.
        Ion.with(context)
            .load(urlAudio)
            .write(localFile)
            .setCallback { e, file ->
                if (e == null) {
                    playFile(file)
                } else {
                    onError(e)
                }
            }
    }

    /**
     * Nothing is downloaded here. The result is null when the ringtones folder is unavailable;
     * otherwise the lookup is passed to resolveAudioFile with the URL.
     */
    fun getRingtoneFile(urlAudio: String, context: Context): File? {
        val fileRingTones = getOrCreateDirectory(context, MediaDirectory.RINGTONES)
        return if (fileRingTones != null) {
            fileRingTones.resolveAudioFile(urlAudio)
        } else {
            null
        }
    }

    // Dispatchers do CoroutineContext Main reidirecionando a exception
    fun createCoroutineContext(): CoroutineContext {
        // The throwable is logged on the main thread. Each call builds a fresh SupervisorJob, so no
        // two launches share a parent job.
        val handler = CoroutineExceptionHandler { _, throwable ->
            Handler(Looper.getMainLooper()).post {
                Log.d("Error", "DISPATCHERS", throwable)
            }
        }
        // Main makes each launch body start on the main thread, and callers move the blocking
        // MediaStore work to IO with withContext.
        return Dispatchers.Main + SupervisorJob() + handler
    }

    // Cria o diretório de mídia do app no armazenamento externo, se ele não existir
    private fun getOrCreateDirectory(context: Context, mediaDirectory: MediaDirectory): File? {
        // getExternalFilesDir returns null when shared storage is unavailable, and that null goes
        // back to the caller. mkdir creates only the last level of the path.
        val directory = context.getExternalFilesDir(mediaDirectory.directoryName())
        directory?.apply {
            if (!exists()) mkdir()
        }
        return directory
    }

    /**
     * From Android N on, a FileProvider content URI is used, so its authority must match a
     * provider declared for the app, and a null file throws. Older versions use a plain file URI,
     * and a null file gives null.
     */
    private fun getShareUri(context: Context, file: File?): Uri? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        FileProvider.getUriForFile(context.applicationContext, "ixdenia.com.br.eldevia.provider", file!!)
    } else {
        file?.let { Uri.fromFile(it) }
    }
}

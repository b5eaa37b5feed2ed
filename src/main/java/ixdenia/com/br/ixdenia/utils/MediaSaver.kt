/*
 * Downloads remote media for a list of items into the app's external files area, then copies each
 * downloaded file into the shared MediaStore audio or image collection. The public save-all
 * methods start one Ion download per item through downloadToFile. Each finished download goes to
 * onImageSaved or onAudioSaved, which pass the file to the async save methods. Those launch a
 * coroutine that runs a blocking insert helper on the IO dispatcher. The callback then gets a pair
 * of the title and whether the insert succeeded, once per item, in whatever order the downloads
 * finish.
 */
package ixdenia.com.br.ixdenia.utils

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import br.com.eldevia.core.MediaDirectory
import br.com.eldevia.core.model.Audio
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.result.AudioItem
import ixdenia.com.br.ixdenia.logError
import java.io.File
import java.io.IOException

object MediaSaver {

    /**
     * Resolves the app-specific external directory named by the type and returns null when that
     * storage is unavailable; mkdir creates only the final directory, not missing parents.
     */
    private fun getOrCreateDir(context: Context, type: MediaDirectory): File? {
        val dir = context.getExternalFilesDir(type.directoryName()) ?: return null
        return dir.apply {
            if (!exists()) {
                mkdir()
            }
        }
    }

    private fun onImageSaved(
        isSave: (Pair<String, Boolean>) -> Unit,
        audio: Audio,
        baseContext: Context,
        e: Exception?,
        file: File?
    ) {
        // A null file reports the title with false instead of attempting the MediaStore insert,
        // which runs off the main thread.
        if (file == null) {
            isSave(audio.title to false)
        } else {
            saveImageAsync(
                context = baseContext,
                title = audio.title,
                media = file,
                callback = isSave
            )
        }
    }

    private fun onAudioSaved(
        baseContext: Context,
        audio: Audio,
        isSave: (Pair<String, Boolean>) -> Unit,
        e: Exception?,
        file: File?
    ) {
        // As for images, a null file reports the title with false, and the insert runs off the
        // main thread.
        if (file == null) {
            isSave(audio.title to false)
        } else {
            saveAudioAsync(
                context = baseContext,
                title = audio.title,
                media = file,
                callback = isSave
            )
        }
    }

    /**
     * Creates a MediaStore audio row and writes the whole downloaded file into it, returning true
     * on success and false when no row is created or a write throws IOException. On Q and later
     * the row targets the primary external volume explicitly.
     */
    private fun insertAudio(
        context: Context,
        title: String,
        media: File,
    ): Boolean {
        val collection: Uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Audio.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY
                )
            } else {
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }

        val fileDetails: ContentValues = ContentValues().apply {
            // The display name puts the thread CPU time in milliseconds before the title and adds
            // the extension. For example, title "Song" with file "Song.mp3" gives something like
            // "1234Song.mp3", and the MIME type becomes "audio/mp3".
            val fileName = SystemClock.currentThreadTimeMillis().toString() + title + "." + media.extension
            put(MediaStore.Audio.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Audio.Media.MIME_TYPE, "audio/" + media.extension)
        }

        return try {
            // A null Uri is turned into IOException so it takes the same false-returning path as a
            // failed write.
            val uri: Uri = context.contentResolver.insert(collection, fileDetails)
                ?: throw IOException("Couldn't create MediaStore entry")

            // The file is read fully into memory before writing, so memory use grows with file
            // size; use still closes the stream if write throws.
            context.contentResolver.openOutputStream(uri).use { os ->
                os?.write(media.readBytes())
                os?.flush()
                os?.close()
            }
            true
        } catch (e: IOException) {
            title.logError("SAVE")
            e.printStackTrace()
            false
        }
    }

    private fun insertImage(
        context: Context,
        title: String,
        media: File,
    ): Boolean {
        val collection: Uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MediaStore.Images.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY
                )
            } else {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            }

        val fileDetails: ContentValues = ContentValues().apply {
            // The name joins the title, an underscore, the nanoseconds since boot and the
            // extension. For example, "Cat" with "Cat.gif" gives "Cat_987654321.gif", which keeps
            // repeated saves of one title apart.
            val fileName = title + "_" + SystemClock.elapsedRealtimeNanos().toString() + "." + media.extension
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            // MediaStore takes only a concrete MIME type, the one of the file's extension.
            put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(media.extension))
        }

        return try {
            val uri: Uri = context.contentResolver.insert(collection, fileDetails)
                ?: throw IOException("Couldn't create MediaStore entry")

            context.contentResolver.openOutputStream(uri).use { os ->
                os?.write(media.readBytes())
                os?.flush()
                os?.close()
            }
            title.logError("SAVE - $title")
            true
        } catch (e: IOException) {
            title.logError("ERROR")
            e.printStackTrace()
            false
        }
    }

    /**
     * Chooses which URL of the item to download: the audio field for ringtones, the image field
     * for pictures.
     */
    private fun selectUrl(
        type: MediaDirectory,
        audio: AudioItem
    ) = when (type) {
        MediaDirectory.RINGTONES -> {
            audio.audio
        }
        MediaDirectory.PICTURE -> {
            audio.image
        }
    }

    /**
     * Starts every download at once without waiting for any of them; isSave fires once per item
     * after its download and insert, with false when the download produced no file.
     */
    fun saveAllImages(baseContext: Context, list: List<Audio>, isSave: (Pair<String, Boolean>) -> Unit) {
        list.forEach { audio ->
            downloadToFile(
                context = baseContext,
                audio = audio,
                type = MediaDirectory.PICTURE
            ) { e, file ->
                onImageSaved(isSave, audio, baseContext, e, file)
            }
        }
    }

    fun saveAllRingtones(baseContext: Context, list: List<Audio>, isSave: (Pair<String, Boolean>) -> Unit) {
        list.forEach { audio ->
            downloadToFile(
                context = baseContext,
                audio = audio,
                type = MediaDirectory.RINGTONES,
            ) { e, file ->
                onAudioSaved(baseContext, audio, isSave, e, file)
            }
        }
    }

    /**
     * Replaces dots so they can't be mistaken for an extension separator in the saved file name;
     * for example, "Mr. Song.v2" becomes "Mr_ Song_v2".
     */
    fun AudioItem.sanitizeTitle() = title.replace('.', '_')

    /**
     * Blocks the calling thread until the insert on the IO dispatcher finishes, then pairs the
     * title with its result; a null media makes the !! throw NullPointerException.
     */
    fun saveAudioResult(
        context: Context,
        title: String,
        media: File?
    ) = runBlocking {
        title to withContext(Dispatchers.IO) {
            insertAudio(
                context = context,
                title = title,
                media = media!!
            )
        }
    }

    /**
     * Reached from onAudioSaved with a non-null file; the callback receives exactly the pair built
     * by saveAudioResult.
     */
    fun saveAudioAsync(
        context: Context,
        title: String,
        media: File?,
        callback: (Pair<String, Boolean>) -> Unit
    ) {
        // The write runs on the IO dispatcher without blocking the caller; the callback then runs
        // on the main thread.
        GlobalScope.launch(MediaShareUtils.createCoroutineContext()) {
            callback(withContext(Dispatchers.IO) {
                saveAudioResult(
                    context = context,
                    title = title,
                    media = media!!
                )
            })
        }
    }

    /**
     * Downloads the item's URL for the given type into "<dir>/<sanitized title><ext>" and reports
     * either the file or the exception to callback.
     */
    fun downloadToFile(context: Context, audio: AudioItem, type: MediaDirectory, callback: FutureCallback<File>) {
        var ext = ".jpg"
        when (type) {
            MediaDirectory.RINGTONES -> {
                ext = ".mp3"
            }
            MediaDirectory.PICTURE -> {
                // The image extension follows the URL suffix: ".gif" and ".jpg" are kept, and
                // anything else, such as ".png", is saved as ".jpeg". Ringtones always get ".mp3".
                ext = if (audio.image.endsWith(".gif")) {
                    ".gif"
                } else if (audio.image.endsWith(".jpg")) {
                    ".jpg"
                } else
                    ".jpeg"
            }
        }
        // Ion writes the response body to the target file and calls the callback once, with either
        // the file or the error.
        getOrCreateDir(context, type).let { directory ->
            Ion
                .with(context)
                .load(selectUrl(type, audio))
                .write(File("${directory?.absolutePath}/${audio.sanitizeTitle()}$ext"))
                .setCallback(callback)
        }
    }

    /**
     * Uses the same blocking pattern as saveAudioResult, but inserts into the image collection and
     * takes a non-null file.
     */
    fun saveImageResult(
        context: Context,
        title: String,
        media: File
    ) = runBlocking {
        title to withContext(Dispatchers.IO) {
            insertImage(
                context = context,
                title = title,
                media = media
            )
        }
    }

    fun saveImageAsync(
        context: Context,
        title: String,
        media: File?,
        callback: (Pair<String, Boolean>) -> Unit
    ) {
        // Runs the MediaStore write on the IO dispatcher, then the callback on the main thread.
        GlobalScope.launch(MediaShareUtils.createCoroutineContext()) {
            callback(withContext(Dispatchers.IO) {
                saveImageResult(
                    context = context,
                    title = title,
                    media = media!!
                )
            })
        }
    }
}

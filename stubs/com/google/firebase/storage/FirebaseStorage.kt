// Stand-in for Cloud Storage for Firebase (com.google.firebase.storage), which no registry here
// serves: putFile copies the picked content into the app's files folder (firebase-storage/<path>)
// on a worker thread, reports progress and success on the main thread, and gives a file:// URL.
package com.google.firebase.storage

import android.app.AppGlobals
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.OnSuccessListener
import java.io.File

class FirebaseStorage private constructor() {
    fun getReference(location: String) = StorageReference(location)

    companion object {
        private val instance = FirebaseStorage()

        @JvmStatic
        fun getInstance() = instance
    }
}

class StorageReference internal constructor(private val path: String) {

    fun putFile(uri: Uri): UploadTask {
        val context = AppGlobals.getInitialApplication()
        val target = File(context.filesDir, "firebase-storage/$path").apply { parentFile?.mkdirs() }
        return UploadTask().also { task ->
            Thread {
                val snapshot = try {
                    val bytes = context.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
                    target.writeBytes(bytes)
                    UploadTask.TaskSnapshot(bytes.size.toLong(), bytes.size.toLong(), null, Uri.fromFile(target))
                } catch (e: Exception) {
                    UploadTask.TaskSnapshot(0, -1, e, null)
                }
                task.finish(snapshot)
            }.start()
        }
    }
}

fun interface OnProgressListener<T> {
    fun onProgress(snapshot: T)
}

class UploadTask internal constructor() {
    private val main = Handler(Looper.getMainLooper())
    private val progressListeners = mutableListOf<OnProgressListener<TaskSnapshot>>()
    private val successListeners = mutableListOf<OnSuccessListener<TaskSnapshot>>()

    fun addOnProgressListener(listener: OnProgressListener<TaskSnapshot>) = apply { progressListeners += listener }

    fun addOnSuccessListener(listener: OnSuccessListener<TaskSnapshot>) = apply { successListeners += listener }

    /**
     * Progress listeners fire once, after the copy ends or fails, unlike Firebase's repeated
     * updates; listeners added after this posted block runs are never called, though a finished
     * Firebase task still calls them.
     */
    internal fun finish(snapshot: TaskSnapshot) = main.post {
        progressListeners.forEach { it.onProgress(snapshot) }
        if (snapshot.error == null) successListeners.forEach { it.onSuccess(snapshot) }
    }

    class TaskSnapshot internal constructor(
        val bytesTransferred: Long,
        val totalByteCount: Long,
        val error: Exception?,
        val downloadUrl: Uri?
    )
}

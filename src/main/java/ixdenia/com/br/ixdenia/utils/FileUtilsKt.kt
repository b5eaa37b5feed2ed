/*
 * Small extension helpers for audio file paths, date text, view inflation and executable-file
 * checks.
 */
package ixdenia.com.br.ixdenia.utils

import android.annotation.SuppressLint
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Keeps only the URL's last path segment: a urlAudio ending in /a/b.mp3 yields <dir>/b.mp3.
 */
inline fun File.resolveAudioFile(
    urlAudio: String
) = File("$absolutePath/${Uri.parse(urlAudio)?.lastPathSegment?.substringAfterLast('/')}")


/**
 * Formats as day/month/year using the default locale.
 */
@SuppressLint
inline fun Date.formatDate(): String =
    SimpleDateFormat("dd/MM/yyyy").format(this)

fun LayoutInflater.inflateView(
    layout: Int,
    container: ViewGroup?,
    attachToRoot: Boolean = false
): View? {
    return inflate(
        layout,
        container,
        attachToRoot
    )
}

inline fun File.isExecutableFile() =
    isFile && canExecute()

/*
 * Plays an audio URL through Android's MediaPlayer, using a local file from MediaShareUtils when
 * one exists and downloading into it otherwise. play picks the path, and both paths end in
 * playFile, which prepares asynchronously. The player object is its own prepared, completion and
 * error listener, so onPrepared starts playback and the other callbacks release the player. The
 * mediaPlayer field is the only state and is set to null after each release. Outcomes reach the
 * optional PlayerListener.
 */
package ixdenia.com.br.ixdenia.play

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import java.io.File
import ixdenia.com.br.ixdenia.utils.MediaShareUtils
import ixdenia.com.br.ixdenia.utils.isExecutableFile

class AudioPlayer(
    private var mediaPlayer: MediaPlayer? = MediaPlayer(),
    private val context: Context,
    private val listener: PlayerListener? = null
) : PlayerController {

    override fun play(urlAudio: String) {
        try {
            val file = MediaShareUtils.getRingtoneFile(urlAudio, context)
            if (file != null && file.exists()) {
                // An existing file is played directly only if isExecutableFile holds; otherwise it
                // is downloaded again into the same file.
                if (file.isExecutableFile()) {
                    playFile(file)
                } else {
                    downloadAndPlay(urlAudio, file)
                }
            } else {
                downloadAndPlay(urlAudio, file!!)
            }
        } catch (e: Exception){
            Log.d("PlayerHander", e.toString())
            listener?.onError(e)
        }
    }

    fun downloadAndPlay(audioUrl: String, file: File) {
        try {
            MediaShareUtils.downloadAndPlay(context, audioUrl, file, { listener?.onError(it) }){ fileAudio ->
                playFile(fileAudio)
            }
        } catch (e: Exception){
            listener?.onError(e)
        }
    }

    fun getContext(): Context {
        return context
    }

    // Stops and frees the current playback if one is running, otherwise frees any idle or
    // preparing player and prepares a new one for the file.
    fun playFile(fileAudio: File){
        // While something is playing, a call stops it, the file argument is ignored and nothing
        // new starts.
        if (mediaPlayer?.isPlaying == true){
            mediaPlayer?.stop()
            mediaPlayer?.release()
            listener?.showLoading(false)
            mediaPlayer = null
        } else {
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer().apply {
                reset()
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setDataSource(getContext(), Uri.fromFile(fileAudio))
                setOnErrorListener(this@AudioPlayer)
                setOnPreparedListener(this@AudioPlayer)
                setOnCompletionListener(this@AudioPlayer)
                prepareAsync()
            }
        }
    }

    override fun onCompletion(player: MediaPlayer?) {
        mediaPlayer?.release()
        mediaPlayer = null
        listener?.onCompletion()
    }

    override fun onError(player: MediaPlayer?, what: Int, extra: Int): Boolean {
        mediaPlayer?.release()
        mediaPlayer = null
        listener?.onError(Exception("Error on player audio"))
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true
    }

    override fun onPrepared(player: MediaPlayer?) {
        listener?.showLoading(true)
        mediaPlayer?.start()
    }

}

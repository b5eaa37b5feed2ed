/*
 * Player contract that combines play with MediaPlayer's completion, error and prepared callbacks.
 */
package ixdenia.com.br.ixdenia.play

import android.media.MediaPlayer

interface PlayerController : MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener,
    MediaPlayer.OnPreparedListener{

    fun play( urlAudio: String)

}

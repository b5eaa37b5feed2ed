package ixdenia.com.br.ixdenia.play

import android.widget.ImageView
import app.result.AudioItem

/**
 * Told when a row's play button is tapped; the button is handed on so its icon can follow the state.
 */
interface AudioClickListener {
    fun onAudioClick(audio: AudioItem, button: ImageView)
}

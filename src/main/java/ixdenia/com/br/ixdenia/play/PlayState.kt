/*
 * Describes audio playback state: idle, a loading flag, or a failure.
 */
package ixdenia.com.br.ixdenia.play

sealed class PlayState {
    object Idle : PlayState()
    class Error(val error: Exception) : PlayState()
    class Loading(val loading: Boolean) : PlayState()
}

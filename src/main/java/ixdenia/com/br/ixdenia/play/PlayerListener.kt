/*
 * Callbacks through which a player reports errors, loading and completion.
 */
package ixdenia.com.br.ixdenia.play

interface PlayerListener {

    fun onError(ex: Exception)
    fun showLoading(loading: Boolean)
    fun onCompletion()

}

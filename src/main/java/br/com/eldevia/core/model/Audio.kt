/*
 * Audio record implementing AudioItem. Its nullable stored fields are exposed through accessors
 * that turn null into an empty string or list, so callers of these methods never get null.
 */
package br.com.eldevia.core.model

import androidx.annotation.Keep
import app.result.AudioItem
import java.util.Date

@Keep
data class Audio(
    var download: Long? = null,
    var id: String? = null,
    var titulo: String? = null,
    var resumo: String? = null,
    var tags: List<String>? = null,
    var politico: String = "Ciro Gomes",
    override var data: Date = Date(),
    var ativo: Boolean = false,
    var urlImagem: String? = null,
    var urlAudio: String? = null,
    var urlVideo: String? = null,
    var validar: Boolean = false,
    var urlAudioEnviado: String? = null,
    var urlVideoEnviado: String? = null,
    var urlGifEnviado: String? = null
) : AudioItem {

    /**
     * Not an interface override; a null id yields an empty string.
     */
    fun id() = id ?: ""

    override fun title(): String = titulo ?: ""

    override fun brief(): String = resumo ?: ""

    override fun audio(): String = urlAudio ?: ""

    fun video(): String = urlVideo ?: ""

    override fun image(): String = urlImagem ?: ""

    /**
     * The date is non-null and defaults to the construction time, so it needs no fallback.
     */
    override fun data(): Date = data

    fun tags(): List<String> = tags ?: emptyList()
}

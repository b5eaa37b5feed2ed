/*
 * Holds a politician's data as nullable, defaulted properties; it is Serializable, and @Keep stops
 * code shrinking from removing or renaming it.
 */
package br.com.eldevia.core.model

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Politico(
    var ativo: Boolean? = false,
    var id: Long? = null,
    var imagem: String? = null,
    var nome: String? = null,
    var partido: String? = null,
    var tags: List<String>? = null,
    var visitas: Long? = null,
    var resumo: String?=null
): Serializable

/*
 * Serializable record of a link, type, title, date, image and active flag; text fields start empty
 * and the date starts null.
 */
package br.com.eldevia.core.model

import androidx.annotation.Keep
import java.io.Serializable
import java.util.Date

@Keep
data class Atual(
    var url: String? = "",
    var tipo: String? = "",
    var titulo: String? = "",
    var data: Date? = null,
    var imagem: String = "",
    var ativo: Boolean = false
) : Serializable

/*
 * Maps each media category to the matching Android standard public directory name through a
 * per-constant override.
 */
package br.com.eldevia.core

import android.os.Environment

enum class MediaDirectory {
    PICTURE {
        override fun directoryName(): String = Environment.DIRECTORY_PICTURES
    },
    RINGTONES {
        override fun directoryName(): String = Environment.DIRECTORY_RINGTONES
    };

    abstract fun directoryName(): String
}

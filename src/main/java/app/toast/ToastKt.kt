/*
 * Extension that shows a short-duration Toast with the given text from any Context.
 */
package app.toast

import android.content.Context
import android.widget.Toast

fun Context.showToast(txt: String) {
    Toast.makeText(this, txt, Toast.LENGTH_SHORT).show()
}

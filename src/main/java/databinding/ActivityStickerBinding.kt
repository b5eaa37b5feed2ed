/*
 * Inflates activity_sticker with no parent and hands back the root LinearLayout together with its
 * rc_sticker and info_view children from one call.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import ixdenia.com.br.eldevia.R

/**
 * View binding of activity_sticker, written by hand.
 */
class ActivityStickerBinding private constructor(
    val root: LinearLayout,
    val rcSticker: RecyclerView,
    val infoView: View
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityStickerBinding {
            val root = inflater.inflate(R.layout.activity_sticker, null, false) as LinearLayout
            // Both ids must be in the layout; a missing view comes back as null, which the
            // non-null constructor parameters reject.
            return ActivityStickerBinding(root, root.findViewById(R.id.rc_sticker), root.findViewById(R.id.info_view))
        }
    }
}

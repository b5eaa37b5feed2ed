package br.com.pelrevex.sticker.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import br.com.pelrevex.sticker.R

/**
 * View binding of item_sticker, written by hand; the row is the image itself.
 */
class ItemStickerBinding private constructor(val root: ImageView) {
    val imgSticker: ImageView = root

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ItemStickerBinding(inflater.inflate(R.layout.item_sticker, parent, attachToParent) as ImageView)
    }
}

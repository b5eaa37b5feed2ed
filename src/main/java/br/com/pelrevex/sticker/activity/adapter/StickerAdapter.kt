/*
 * Shows the stickers of one pack, one image per item, inflating item_sticker through view binding.
 * RecyclerView calls the count, create and bind methods in turn. The pack fixed at construction
 * supplies both the count and the sticker at each position, and its identifier names the asset
 * folder.
 */
package br.com.pelrevex.sticker.activity.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.sticker.Sticker
import app.sticker.StickerPack
import br.com.pelrevex.sticker.databinding.ItemStickerBinding

class StickerAdapter(
    private var context: Context,
    private val stickerPack: StickerPack
) : RecyclerView.Adapter<StickerAdapter.StickerViewHolder>() {

    override fun getItemCount(): Int {
        // The count is read from the pack on each call, and positions index the same list in
        // onBindViewHolder.
        return stickerPack.stickers.count()
    }

    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        val sticker = stickerPack.stickers[position]
        holder.bind(sticker)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val binding = ItemStickerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StickerViewHolder(binding)
    }

    /**
     * Inner, so bind can read the adapter's stickerPack to build the asset path.
     */
    inner class StickerViewHolder(val binding: ItemStickerBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(sticker: Sticker) {
            with(itemView) {
                // Sticker files share the tray image's folder, named by the pack identifier. Each
                // bind opens the asset again, and use closes it.
                val drawable = context.assets.open("${stickerPack.identifier}/${sticker.imageFile}")
                    .use { stream -> Drawable.createFromStream(stream, null) }
                binding.imgSticker.setImageDrawable(drawable)
            }
        }
    }
}

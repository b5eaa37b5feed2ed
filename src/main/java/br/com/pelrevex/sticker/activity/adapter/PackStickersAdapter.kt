/*
 * Shows each sticker pack as a row with its tray image and name, and opens StickerActivity for the
 * tapped pack. The adapter holds the hosting ListPackStickersActivity and the shared pack list.
 * RecyclerView asks for the count, creates a PackViewHolder that inflates item_pack, then binds
 * the pack at each position. Binding loads the image, sets the title and installs a click listener
 * that sends the whole pack in an intent.
 */
package br.com.pelrevex.sticker.activity.adapter

import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sticker.StickerPack
import br.com.pelrevex.sticker.R
import br.com.pelrevex.sticker.activity.ListPackStickersActivity
import br.com.pelrevex.sticker.activity.StickerActivity

class PackStickersAdapter(
    private val activity: ListPackStickersActivity,
    private val stickerPacks: MutableList<StickerPack>
) : RecyclerView.Adapter<PackStickersAdapter.PackViewHolder>() {

    override fun getItemCount(): Int {
       // The list is read on every call, so the count follows any change made to the shared
       // mutable list.
       return stickerPacks.count()
    }

    override fun onBindViewHolder(holder: PackViewHolder, position: Int) {
        val stickerPack = stickerPacks[position]
        holder.bind(stickerPack)
    }

    override
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackViewHolder {
        return PackViewHolder(parent)
    }

    fun getActivity(): ListPackStickersActivity {
        return activity
    }

    /**
     * Inner, so bind can reach the adapter's getActivity. attachToRoot is false because
     * RecyclerView adds the row view itself.
     */
    inner class PackViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_pack, parent, false)) {

         fun bind(stickerPack: StickerPack) {
            with(itemView) {
                // Tray images are read from assets under the pack's identifier folder, e.g.
                // "cats/tray.png". A missing file makes open throw; use closes the stream.
                val drawable = context.assets.open("${stickerPack.identifier}/${stickerPack.trayImageFile}")
                    .use { stream -> Drawable.createFromStream(stream, null) }
                image.setImageDrawable(drawable)
                title.text = stickerPack.name
                // The listener captures this bind's pack, so a recycled holder gets a fresh
                // listener on each bind.
                setOnClickListener {
                    getActivity().apply {
                        val intent = Intent(getActivity(), StickerActivity::class.java)
                        // The key "pack" must match the key StickerActivity reads the pack back
                        // with.
                        intent.putExtra("pack", stickerPack)
                        startActivity(intent)
                    }
                }
            }
        }

        /**
         * Looked up once when the holder is built, not on each bind.
         */
        val image: ImageView = itemView.findViewById(R.id.img_packer)
        val title: TextView = itemView.findViewById(R.id.title_packer)
    }
}

/*
 * Binds news items of view type 1 (images, links and any tipo the adapter doesn't recognize) to a
 * row with a title, a formatted date and a picture loaded by Ion. It also decides what a tap on
 * that picture does. createViewHolder inflates the row and stores the parent's context, which
 * bindViewHolder and openItem later use for loading images, starting activities and building
 * dialogs, so a view holder must be created before any bind. A tap on a "link" item opens its url
 * with ACTION_VIEW. A tap on an "imagem" item shows the image again in a dialog with a spinner.
 */
package ixdenia.com.br.ixdenia.news.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Atual
import com.koushikdutta.ion.Ion
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.utils.formatDate
import ixdenia.com.br.ixdenia.utils.inflateView

class ImageLinkHandler : NewsItemHandler {

    /**
     * Set by createViewHolder and holds the context of the most recent parent; it is lateinit, so
     * reading it before the first createViewHolder call throws.
     */
    private lateinit var context: Context

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflateView(R.layout.layout_imagem_link, parent)
        return ImageLinkViewHolder(view!!)
    }

    override fun bindViewHolder(lista: MutableList<Atual>, holder: RecyclerView.ViewHolder, position: Int) {
        val item = lista[position]
        val imageLinkHolder = holder as ImageLinkViewHolder
        imageLinkHolder.titleText.text = item.titulo
        // A null date sets the text to null, which clears any date left from a recycled row.
        imageLinkHolder.dateText.text = item.data?.formatDate()
        val imageRequest = Ion.with(context).load(item.imagem)
        imageRequest.intoImageView(imageLinkHolder.imageView)
        // The listener captures this item, and every bind replaces it, so a recycled row always
        // acts on its current item.
        imageLinkHolder.imageView.setOnClickListener { openItem(item) }
    }

    private fun openItem(item: Atual) {
        // Any other tipo, including those the adapter falls back to type 1 for, makes the tap do
        // nothing.
        if (item.tipo.equals("link")) {
            val uri = Uri.parse(item.url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        } else if (item.tipo.equals("imagem")) {
            val dialog = AlertDialog.Builder(context)
                .setView(R.layout.dialog_gif)
                .create()
            // The dialog is shown before the lookups below so the layout passed to setView is
            // attached; both lookups may still return null, hence the safe calls.
            dialog.show()

            val imgView = dialog.findViewById<ImageView>(R.id.dialog_gif_img)
            val progress = dialog.findViewById<ProgressBar>(R.id.dialog_gif_progress)
            progress?.visibility = View.VISIBLE

            // Ion fires this callback on success and on failure alike, so the spinner is hidden in
            // both cases.
            Ion.with(context)
                .load(item.imagem)
                .intoImageView(imgView)
                .setCallback { _, _ ->
                    progress?.visibility = View.GONE
                }
        }
    }


    inner class ImageLinkViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.layout_txt)
        val dateText: TextView = itemView.findViewById(R.id.layout_youtube_novidade_data)
        val imageView: ImageView = itemView.findViewById(R.id.layout_top_imagem)
    }
}

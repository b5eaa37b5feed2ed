/*
 * Binds "youtube" and "aovivo" news items to a row with a title, a date and a YouTube thumbnail,
 * and opens TrailerActivity when the thumbnail is tapped. item.url is treated as a video id:
 * ThumbnailVideoIdLoader loads the thumbnail for it, and the tap passes it on as an intent extra.
 * The context stored in createViewHolder is the one used to start that activity.
 */
package ixdenia.com.br.ixdenia.news.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Atual
import com.google.android.youtube.player.YouTubeThumbnailView
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.TrailerActivity
import ixdenia.com.br.ixdenia.utils.formatDate
import ixdenia.com.br.ixdenia.utils.inflateView

class YouTubeHandler : NewsItemHandler {

    private lateinit var context: Context

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflateView(R.layout.layout_youtube_novidades, parent)
        // Stored for the click listener, so bindViewHolder requires createViewHolder to have run
        // first.
        context = parent.context
        return YouTubeViewHolder(view!!)
    }

    override fun bindViewHolder(lista: MutableList<Atual>, holder: RecyclerView.ViewHolder, position: Int) {
        val item = lista[position]
        val yt = holder as YouTubeViewHolder
        yt.titleText.text = item.titulo
        yt.dateText.text = item.data?.formatDate()
        // The view is initialized on every bind with a fresh listener for this item, so a recycled
        // row loads the thumbnail of its new item.
        yt.thumbnailView.initialize("YOUTUBE", ThumbnailVideoIdLoader(item))

        yt.thumbnailView.setOnClickListener {
            val intent = Intent(context, TrailerActivity::class.java)
            // The raw url string is sent under the extra key "YOUTUBE", the same string passed to
            // initialize above.
            intent.putExtra("YOUTUBE", item.url)
            context.startActivity(intent)
        }
    }

    inner class YouTubeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.layout_youtube_novidade_txt)
        val dateText: TextView = itemView.findViewById(R.id.layout_youtube_novidade_data)
        val thumbnailView: YouTubeThumbnailView = itemView.findViewById(R.id.layout_youtube_novidade_youtube)
    }
}

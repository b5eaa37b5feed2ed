/*
 * Feeds a RecyclerView of news items by choosing, for each position, one of three handlers from
 * the item's tipo and handing view creation and binding to it. The view type number is both the
 * RecyclerView type and the key into the handler map, so the two must stay in step.
 */
package ixdenia.com.br.ixdenia.news.adapter

import android.view.ViewGroup
import androidx.collection.SparseArrayCompat
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Atual
import ixdenia.com.br.ixdenia.news.activity.NewsActivity

class NewsAdapter(
    private val activity: NewsActivity,
    private val lista: MutableList<Atual>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Keys 0 to 2 are filled once in init; each handler is shared by all rows of its type in this
     * adapter.
     */
    private var handlers = SparseArrayCompat<NewsItemHandler>()

    init {
        handlers.put(0, YouTubeHandler())
        handlers.put(1, ImageLinkHandler())
        handlers.put(2, VideoHandler())
    }

    override fun getItemCount(): Int {
        return lista.size
    }

    // 0: YouTube, 1: image or link, 2: video or audio
    override fun getItemViewType(position: Int): Int {
        // Unmatched tipo values fall back to 1, so an unknown tipo such as "pdf" is drawn as an
        // image/link row.
        return when (lista[position].tipo) {
            "youtube", "aovivo" -> 0
            "imagem", "link" -> 1
            "audio", "mp4" -> 2
            else -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The type is recomputed from the position, giving the same handler that created a holder
        // of this type.
        val handler = handlers.get(getItemViewType(position))
        handler?.bindViewHolder(lista, holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // getItemViewType only returns 0, 1 or 2, and all three are registered, so the non-null
        // assertion holds for every type this adapter produces.
        return handlers.get(viewType)?.createViewHolder(parent)!!
    }
}

package ixdenia.com.br.ixdenia.news.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Atual

/**
 * Creates and binds the rows of one news kind for NewsAdapter.
 */
interface NewsItemHandler {
    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
    fun bindViewHolder(lista: MutableList<Atual>, holder: RecyclerView.ViewHolder, position: Int)
}

/*
 * Fills a RecyclerView with Politico items for the ListaPoliticos screen. setViews must run before
 * showList, because recycler is lateinit and reading it earlier throws
 * UninitializedPropertyAccessException.
 */
package draderix

import android.widget.ProgressBar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Politico
import ixdenia.com.br.ixdenia.listapolitico.activity.ListaPoliticos
import ixdenia.com.br.ixdenia.listapolitico.adapter.PoliticoAdapter

class PoliticoListPresenter(
    contextListaPolitico: ListaPoliticos
) : PoliticosPresenter {

    private lateinit var recycler: RecyclerView
    private lateinit var progress: ProgressBar

    private var activity: ListaPoliticos = contextListaPolitico

    override fun showList(lista: List<Politico>) {
        recycler.let {
            // Lets RecyclerView skip relayout of itself when adapter contents change.
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false)
            it.itemAnimator = DefaultItemAnimator()
            // Each call builds a new adapter over the given list and replaces the previous one.
            it.adapter = PoliticoAdapter(getActivity(), lista)
        }
    }

    override fun setViews(progress: ProgressBar, recycler: RecyclerView) {
        this.recycler = recycler
        this.progress = progress
    }

    fun getActivity(): ListaPoliticos {
        return activity
    }
}

/*
 * Declares a presenter that is given its progress bar and recycler, and a list of Politico to
 * show.
 */
package draderix

import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Politico

interface PoliticosPresenter {
    fun showList(lista: List<Politico>)
    fun setViews(progress: ProgressBar, recycler: RecyclerView)
}

/*
 * Shows a list of Politico records read live from the Firestore "Politicos" collection. onCreate
 * sets the layout and action bar, then loadPoliticos builds a PoliticoListPresenter with the
 * progress bar and RecyclerView and registers a snapshot listener. Each successful snapshot is
 * mapped into a new list, the spinner is hidden and the presenter is asked to show that list.
 * onDestroy removes the listener, and the home button finishes the activity.
 */
package ixdenia.com.br.ixdenia.listapolitico.activity

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Politico
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.utils.BaseDrawerActivity
import draderix.PoliticoListPresenter
import draderix.PoliticosPresenter

class ListaPoliticos : BaseDrawerActivity() {
    private var choice = ""
    private lateinit var politicos: List<Politico>
    private lateinit var presenter: PoliticosPresenter
    private var registration: ListenerRegistration? = null

    private fun setupActionBar() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
    }

    private fun loadPoliticos() {
        choice = intent.getStringExtra("escolha") ?: ""
        // The presenter is assigned before the listener is registered because the callback uses
        // it, and reading a lateinit property before it is assigned would throw.
        this.presenter = PoliticoListPresenter(this)
        presenter.setViews(findViewById<ProgressBar>(R.id.layour_lista_politico_progress),
            findViewById<RecyclerView>(R.id.layour_lista_politico_recyclerview))

        // Until onDestroy removes it, the listener fires on every change to "Politicos", so the
        // list is rebuilt from scratch and redrawn each time.
        registration = FirebaseFirestore.getInstance()
            .collection("Politicos").addSnapshotListener { snapshot, error ->
                if(error == null){
                    val tempPoliticos = arrayListOf<Politico>()
                    snapshot?.documents?.forEach { document ->
                        tempPoliticos.add(document.toObject(Politico::class.java)!!)
                    }
                    // Stored as a read-only copy, so politicos always holds the latest full
                    // snapshot rather than a list that grows across callbacks.
                    politicos = tempPoliticos.toList()
                    findViewById<ProgressBar>(R.id.layour_lista_politico_progress).visibility = View.GONE
                    presenter.showList(politicos)
                }else{
                    Log.e(javaClass.name, error.message ?: "")
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_lista_politico)

        setupActionBar()
        loadPoliticos()
    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy so that no snapshot reaches this activity
        // after it is gone.
        registration?.remove()
        super.onDestroy()
    }
    
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

/*
 * Shows the Politicos Firestore collection in a vertical RecyclerView and keeps the list in step
 * with the database. onViewCreated gets the Firestore instance and registers a snapshot listener.
 * Each snapshot becomes a list of Politico, which showPoliticos puts into a new PoliticoAdapter.
 * The registration is kept so onDestroyView can remove the listener.
 */
package app.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.eldevia.core.model.Politico

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot

import ixdenia.com.br.ixdenia.ViewIds
import ixdenia.com.br.ixdenia.listapolitico.adapter.PoliticoAdapter
import ixdenia.com.br.eldevia.R

class PoliticoListFragment : Fragment() {

    private lateinit var db: FirebaseFirestore
    /**
     * Null until loadPoliticos registers the listener.
     */
    private var registration: ListenerRegistration? = null

    private fun initFirestore(){
        db = FirebaseFirestore.getInstance()
    }

    private fun loadPoliticos(){
        // This fires on every change to the collection, while the view exists, and rebuilds the
        // list and adapter each time. On error it logs and keeps the list on screen.
        registration = db.collection("Politicos")
            .addSnapshotListener{ result: QuerySnapshot?, exception ->
                exception?.let {
                    Log.e(this.javaClass.name, it.message ?: "")
                    return@addSnapshotListener
                }
                val lista : MutableList<Politico> = mutableListOf()
                // A null snapshot yields an empty list, and that empty list is shown.
                result?.documents?.forEach{ politico ->
                    val pol = politico.toObject(Politico::class.java)!!
                    lista.add(pol)
                }
                // toList passes a read-only copy, so later changes to the local list would not
                // reach the adapter.
                showPoliticos(lista.toList())
            }
    }

    private fun showPoliticos(lista : List<Politico>){
        // Runs from the listener, which onDestroyView removes, so the view still exists.
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.lista_politicos)

        // The fixed size, layout manager and animator are set again on every snapshot, not only
        // once.
        recyclerView.setHasFixedSize(true)
        val linearLayoutManager =  LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager =  linearLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()

        // Each snapshot replaces the previous adapter with a new one built from the whole list.
        val adapter = PoliticoAdapter(activity!!, lista)
        recyclerView.adapter = adapter
    }

    /**
     * The layout is inflated with attachToRoot false, and the fragment manager attaches it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.layout_adicionar_lista_audio, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFirestore()
        loadPoliticos()
    }

    override fun onDestroyView() {
        // Without this removal, a later snapshot would call requireView in showPoliticos after the
        // view is gone.
        registration?.remove()
        super.onDestroyView()
    }
}

/*
 * A form for registering a politician. Widgets and Firebase handles go to a presenter, and the
 * fragment listens to the Politicos Firestore collection so it can feed the presenter the active
 * entries. onViewCreated gets the Firestore and Storage instances first. setupViews then binds the
 * widgets, registers the snapshot listener, hands over both Firebase instances and asks the
 * presenter to set its listeners. The listener registration is kept so onDestroyView can remove
 * it, and a picked image comes back through onActivityResult to the presenter.
 */
package app.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.fragment.app.Fragment

import br.com.eldevia.core.model.Politico

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.storage.FirebaseStorage

import ixdenia.com.br.ixdenia.ViewIds
import ixdenia.com.br.ixdenia.adicionar.presenter.AdicionarPoliticoPresenter
import ixdenia.com.br.ixdenia.adicionar.presenter.AddPoliticoPresenter
import ixdenia.com.br.eldevia.R

class AddPoliticoFragment : Fragment() {

    /**
     * db and storage are assigned together in initFirebase, which must run before setupViews reads
     * them.
     */
    private lateinit var db: FirebaseFirestore
    private lateinit var adicionarPoliticoPresenter: AddPoliticoPresenter
    /**
     * Each snapshot replaces this with only the active entries. It stays unassigned until the
     * first snapshot arrives.
     */
    private lateinit var lista : List<Politico>

    private lateinit var storage : FirebaseStorage
    /**
     * Null until setupViews registers the listener.
     */
    private var registration: ListenerRegistration? = null

    private fun initFirebase(){
        db = FirebaseFirestore.getInstance()
        storage = FirebaseStorage.getInstance()

    }

    private fun setupViews(){
        // The presenter is created with this fragment and used as the AddPoliticoPresenter type.
        adicionarPoliticoPresenter = AdicionarPoliticoPresenter(this)

        val nomePolitico = requireView().findViewById<EditText>(ViewIds.layout_adicionar_politico_nome)
        val imagemPolitico = requireView().findViewById<EditText>(ViewIds.layout_adicionar_politico_imagem)
        val partidoPolitico = requireView().findViewById<EditText>(ViewIds.layout_adicionar_politico_partido)
        val descricaoPolitico = requireView().findViewById<EditText>(ViewIds.layout_adicionar_politico_resumo)
        val apelidos = requireView().findViewById<EditText>(ViewIds.layout_adicionar_politico_tags)
        val salvarButton = requireView().findViewById<Button>(ViewIds.layout_adicionar_politico_salvar)
        val uploadButton = requireView().findViewById<ImageButton>(ViewIds.layout_adicionar_politico_upload)

        val ativoToggle = requireView().findViewById<ToggleButton>(ViewIds.layout_adicionar_politico_ativo)
        val textoId = requireView().findViewById<TextView>(ViewIds.layout_adicionar_politico_id)

        // The widgets are bound before the listener is registered and before setFirebase and
        // setListeners are called.
        adicionarPoliticoPresenter.bindViews(
            nome = nomePolitico,
            imagem = imagemPolitico,
            partido = partidoPolitico,
            descricao = descricaoPolitico,
            apelidos = apelidos,
            saveButton = salvarButton,
            uploadButton = uploadButton,
            ativoToggle = ativoToggle,
            idText = textoId
        )

        // Fires on every change to the collection while the view exists. On error it logs and
        // returns, keeping the last list the presenter received.
        registration = db.collection("Politicos")
            .addSnapshotListener{ result: QuerySnapshot?, exception ->
                exception?.let {
                    Log.e(this.javaClass.name, it.message ?: "")
                    return@addSnapshotListener
                }
                // This local lista shadows the field, so the field is reached below as this.lista.
                val lista : MutableList<Politico> = mutableListOf()
                // A null snapshot yields an empty list, which still goes to the presenter.
                result?.documents?.forEach{ politico ->
                    val pol = politico.toObject(Politico::class.java)!!
                    lista.add(pol)
                }
                // Example: three documents with ativo true, null and false leave a list of one.
                this.lista = lista.filterAtivos()
                adicionarPoliticoPresenter.setPoliticos( this.lista)
            }

        adicionarPoliticoPresenter.setFirebase(db, storage)
        adicionarPoliticoPresenter.setListeners()
    }

    private fun List<Politico>.filterAtivos() : List<Politico>{
        // ativo is nullable. A null value counts as inactive.
        return this.filter { it.ativo == true }.toList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_adicionar_politico, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFirebase()
        setupViews()
    }

    override fun onDestroyView() {
        // This stops snapshot callbacks once the view is gone. The null check covers a view whose
        // setupViews never registered a listener.
        registration?.remove()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 10 with RESULT_OK is handled. super still receives every result.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {

            // Set the image in after choosing the image
            if(data != null){
                // data.data can itself be null; the presenter then keeps no picked image.
                adicionarPoliticoPresenter.setImageUri(data.data)
            }else{
                // A result with no Intent is reported to the user, and the presenter is not
                // called.
                Toast.makeText(context, "Falha na obtenção da Imagem", Toast.LENGTH_SHORT).show()
            }
        }
        // This is reached for every request code, whether or not the branch above ran.
        super.onActivityResult(requestCode, resultCode, data)
    }
}

/*
 * Shows the form for adding a news item. The fragment hands the form's widgets and a Firestore
 * instance to a presenter, which drives the screen. Work starts in onViewCreated: the Firestore
 * instance is fetched first. setupViews then looks up each widget by id, binds the widgets to the
 * presenter and asks it to fill the spinner and attach listeners. Apart from these two references,
 * the fragment keeps no state of its own.
 */
package app.fragment

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton

import androidx.fragment.app.Fragment

import com.google.firebase.firestore.FirebaseFirestore

import ixdenia.com.br.ixdenia.ViewIds
import ixdenia.com.br.ixdenia.adicionar.presenter.AdicionarNovidadesPresenter
import ixdenia.com.br.ixdenia.adicionar.presenter.AddNewsPresenter
import ixdenia.com.br.ixdenia.utils.inflateView
import ixdenia.com.br.eldevia.R

class AddNewsFragment : Fragment() {

    /**
     * Assigned in initFirestore. It must be set before setupViews passes it to bindViews, or the
     * lateinit access throws.
     */
    private lateinit var fireStore: FirebaseFirestore
    /**
     * Declared as the AddNewsPresenter type but created in setupViews as
     * AdicionarNovidadesPresenter, with this fragment as its argument.
     */
    private lateinit var adicionarNovidades: AddNewsPresenter

    private fun initFirestore(){
        fireStore = FirebaseFirestore.getInstance()
    }

    /**
     * Every lookup goes through requireView, so this can run only after onCreateView has returned
     * a view. Before that, requireView throws IllegalStateException.
     */
    private fun setupViews(){
        adicionarNovidades = AdicionarNovidadesPresenter(this)

        val textoAviso = requireView().findViewById<TextView>(ViewIds.layout_adicionar_novidades_aviso)
        // The string resource is parsed as HTML, so any markup in it is rendered in the notice.
        textoAviso.text= Html.fromHtml(getString(R.string.aviso_adicionar));

        val titulo = requireView().findViewById<EditText>(ViewIds.layout_adicionar_novidades_titulo)
        val spinner = requireView().findViewById<Spinner>(ViewIds.layout_adicionar_novidades_spinner)
        val link = requireView().findViewById<EditText>(ViewIds.layout_adicionar_novidades_link)
        val colaUrlYoutube = requireView().findViewById<ImageButton>(ViewIds.layout_adicionar_novidades_url_cola)
        val ativoToggle = requireView().findViewById<ToggleButton>(ViewIds.layout_adicionar_novidades_ativo)
        val salvarButton = requireView().findViewById<Button>(ViewIds.layout_adicionar_novidades_salvar)

        val linkImagem = requireView().findViewById<EditText>(ViewIds.layout_adicionar_novidades_url_imagem)
        val colarLinkImagem = requireView().findViewById<ImageButton>(ViewIds.layout_adicionar_novidades_url_imagem_cola)
        val colarTituloMidia = requireView().findViewById<ImageButton>(ViewIds.layout_adicionar_novidades_url_titulo_cola)

        // All widgets and the database go to the presenter in this one call.
        adicionarNovidades.bindViews(
            titulo = titulo,
            spinner = spinner,
            urlLink = link,
            buttonColaUrlYoutube = colaUrlYoutube,
            ativo = ativoToggle,
            salvar = salvarButton,
            urlLinkImagem = linkImagem,
            buttonColaUrlImagem = colarLinkImagem,
            urlTituloButton = colarTituloMidia,
            db = fireStore
        )

        // These two calls come after bindViews, once the presenter already holds the widgets.
        adicionarNovidades.setupSpinner()
        adicionarNovidades.setupListeners()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflateView(R.layout.layout_adicionar_novidades, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: fireStore must exist before setupViews reads it.
        initFirestore()
        setupViews()
    }

}

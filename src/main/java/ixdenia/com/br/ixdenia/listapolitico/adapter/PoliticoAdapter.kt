/*
 * Binds Politico records to the rows of a RecyclerView, where each row shows the name and party, a
 * summary and an image loaded with Ion. Tapping a row opens ListAudiosActivity with the name when
 * the adapter lives in ListaPoliticos, and otherwise opens CriarAudio with the whole Politico.
 * Tapping the image opens a dialog that loads the same image behind a spinner. The Ion callbacks
 * hide the spinners and show an error drawable when a load fails.
 */
package ixdenia.com.br.ixdenia.listapolitico.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Politico
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.AnimateGifMode
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.adicionar.activity.CriarAudio
import ixdenia.com.br.ixdenia.listmedia.activity.ListAudiosActivity

class PoliticoAdapter(
    private val contextActivity: Context,
    private val lista: List<Politico>) : RecyclerView.Adapter<PoliticoAdapter.PoliticoViewHolder>() {

    /**
     * Runs after the row image load both succeeds and fails: only an error sets the error
     * drawable, and the row spinner is hidden either way.
     */
    private fun onImageLoadError(holder: PoliticoViewHolder, error: Exception?, view: ImageView?) {
        if(error != null){
            holder.image.setBackgroundResource(R.drawable.erro_politico)
        }
        holder.progress.visibility = View.INVISIBLE
    }

    private fun onItemClick(politico: Politico, view: View) {
        // The next screen is chosen by the simple class name of the hosting activity, so renaming
        // ListaPoliticos changes which branch runs.
        val intent = if (contextActivity.javaClass.simpleName == "ListaPoliticos") {
            Intent(contextActivity, ListAudiosActivity::class.java).apply {
                putExtra("nome", politico.nome)
            }
        } else {
            Intent(contextActivity, CriarAudio::class.java).apply {
                putExtra("Politicos", politico)
            }
        }
        contextActivity.startActivity(intent)
    }

    private fun onImageClick(politico: Politico, view: View) {
        // Inflated without a parent because the AlertDialog supplies its own container through
        // setView.
        val dialogView = LayoutInflater.from(contextActivity)
            .inflate(R.layout.dialog_gif, null)
        val dialog = AlertDialog.Builder(contextActivity)
            .setView(dialogView).create()

        val img = dialogView.findViewById<View>(R.id.dialog_gif_img) as ImageView
        val progress = dialogView.findViewById<View>(R.id.dialog_gif_progress) as ProgressBar
        progress.visibility = View.VISIBLE
        Ion.with(img)
            .load(politico.imagem)
            .setCallback { error, view -> onGifLoaded(img, progress, error, view) }
        dialog.show()
    }

    /**
     * The spinner is removed once the picture loads or fails; on failure the error image
     * replaces the picture.
     */
    private fun onGifLoaded(img: ImageView, progress: ProgressBar, error: Exception?, view: ImageView?) {
        if (error != null) {
            img.setBackgroundResource(R.drawable.erro_politico)
        }
        progress.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PoliticoViewHolder {
        val view = LayoutInflater.from(contextActivity)
            .inflate(R.layout.item_politico_layout, parent, false)
        return PoliticoViewHolder(view)
    }

    override fun getItemCount(): Int = if(lista.isNotEmpty()) lista.size else 0

    override fun onBindViewHolder(holder: PoliticoViewHolder, i: Int) {
        val politico = lista[i]
        holder.name.text = "${politico.nome} - ${politico.partido}"
        holder.summary.text = politico.resumo
        // The error drawable is set as the background before every load, so a recycled holder
        // never keeps the previous row's background while the new image arrives.
        holder.image.setBackgroundResource(R.drawable.erro_politico)
        Ion.with(holder.image)
            .animateGif(AnimateGifMode.ANIMATE)
            .load(politico.imagem)
            .setCallback { error, view -> onImageLoadError(holder, error, view) }
        // The listeners are reassigned on every bind so that a recycled holder acts on the
        // politico now at its position.
        holder.itemView.setOnClickListener { view ->
            onItemClick(politico, view)
        }
        holder.image.setOnClickListener { view ->
            onImageClick(politico, view)
        }
    }

    inner class PoliticoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes the holder fail at construction if the item layout lacks one of these
         * views.
         */
        val image = itemView.findViewById<ImageView>(R.id.item_politico_foto)!!
        val summary = itemView.findViewById<TextView>(R.id.item_politico_resumo)!!
        val name = itemView.findViewById<TextView>(R.id.item_politico_nome)!!
        val progress = itemView.findViewById<ProgressBar>(R.id.item_politico_progress)!!
    }
}

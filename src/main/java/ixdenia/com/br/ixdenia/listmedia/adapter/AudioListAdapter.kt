/*
 * Shows a list of audio items as rows with a title, a brief text, a thumbnail, a play button and
 * save and share buttons, and narrows that list by a text query. updateAudios fills both the full
 * list and the visible list. The filter searches the full list and publishes its matches into the
 * visible list, which is what the row count and binding read. Row buttons open dialogs that pass
 * the chosen item to MediaShareUtils, and the play button hands the item to the playerListener.
 * Thumbnails load through Ion, with loadPicassoImage as a second attempt when Ion fails.
 */
package ixdenia.com.br.ixdenia.listmedia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.AnimateGifMode
import app.result.AudioItem
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.hide
import ixdenia.com.br.ixdenia.loadPicassoImage
import ixdenia.com.br.ixdenia.play.AudioClickListener
import ixdenia.com.br.ixdenia.show
import ixdenia.com.br.ixdenia.utils.MediaShareUtils

class AudioListAdapter(
    val context: Context,
    listAudios: List<AudioItem>,
    val playerListener: AudioClickListener
) : RecyclerView.Adapter<AudioListAdapter.AudioViewHolder>(), Filterable {

    // Full list that the filter searches in
    private var listaQuery: List<AudioItem> = listAudios
    /**
     * Rows are drawn from this list, and filter results replace it. listaQuery stays whole, so an
     * empty query can bring back every item.
     */
    private var visibleAudios: List<AudioItem> = listAudios

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AudioViewHolder {
        return AudioViewHolder(parent)
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the same layout, so a single constant view type is enough.
        return 1
    }

    override fun onBindViewHolder(holder: AudioViewHolder, position: Int) {
        holder.bind(visibleAudios[position])
    }

    override fun getItemCount(): Int {
        return visibleAudios.size
    }

    /**
     * The buttons are looked up only after show(), once the dialog's content has been inflated.
     * Any button the layout lacks comes back null and is skipped. Each button passes its own mode
     * string ("imagem", "audio", "ambos") to the same downloadMedia call.
     */
    private fun showDownloadDialog(bodyMedia: AudioItem) {
        AlertDialog.Builder(context).apply {
            setView(R.layout.dialog_alert_download)
            show().also { dialog ->
                val downloadImage: ImageButton? = dialog.findViewById(R.id.download_image)
                val downloadSom: ImageButton? = dialog.findViewById(R.id.download_som)
                val downloadBoth: ImageButton? = dialog.findViewById(R.id.download_both)
                downloadImage?.apply {
                    setOnClickListener {
                        MediaShareUtils.downloadMedia(
                            bodyMedia,
                            "imagem",
                            dialog.context
                        )
                    }
                }
                downloadSom?.apply {
                    setOnClickListener {
                        MediaShareUtils.downloadMedia(
                            bodyMedia,
                            "audio",
                            dialog.context
                        )
                    }
                }
                downloadBoth?.apply {
                    setOnClickListener {
                        MediaShareUtils.downloadMedia(
                            bodyMedia,
                            "ambos",
                            dialog.context
                        )
                    }
                }
            }
        }
    }

    private fun showShareDialog(bodyMedia: AudioItem) {
        AlertDialog.Builder(context).apply {
            setView(R.layout.dialog_alert_compatilhar)
            show().also { dialog ->
                val imageButton: ImageButton? = dialog.findViewById(R.id.dialog_share_image)
                val shareSomButton: ImageButton? = dialog.findViewById(R.id.dialog_share_som)
                imageButton?.apply {
                    setOnClickListener {
                        MediaShareUtils.downloadPicture(bodyMedia, dialog.context)
                    }
                }
                shareSomButton?.apply {
                    // Hiding only removes the sound button from view when the item has no audio.
                    // The click listener below is still set.
                    if (isAudioMissing(bodyMedia)) hide()
                    setOnClickListener {
                        MediaShareUtils.downloadRingtone(bodyMedia, context)
                    }
                }
            }
        }
    }

    /**
     * Returns true for an empty or whitespace-only audio value. For example, "" and "  " both
     * count as missing.
     */
    fun isAudioMissing(bodyMedia: AudioItem): Boolean = bodyMedia.audio().isEmpty() || bodyMedia.audio().isBlank()

    /**
     * Both lists are replaced, so any active query stops applying until the filter runs again.
     * notifyDataSetChanged then redraws every row.
     */
    fun updateAudios(newList: List<AudioItem>) {
        visibleAudios = newList
        listaQuery = newList
        notifyDataSetChanged()
    }

    override fun getFilter() = AudioFilter()

    inner class AudioFilter: Filter() {

        // A null or empty query returns the full list unchanged. Any other query keeps the items
        // whose brief or title contains it, ignoring case, in their original order. For example,
        // the query "rain" keeps an item titled "Rain Song" and drops one whose title and brief
        // lack those letters.
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val filteredResults = FilterResults()

            if (charSequence == null || charSequence.isEmpty()) {
                filteredResults.count = listaQuery.size
                filteredResults.values = listaQuery
                return filteredResults
            }

            val tempList: MutableList<AudioItem> = ArrayList()
            listaQuery.forEachIndexed { index, audioItem ->
                val containsResumo = audioItem.brief().contains(charSequence.toString(), true)
                val containsTitle = audioItem.title().contains(charSequence.toString(), true)
                if (containsResumo || containsTitle) {
                    // listaQuery[index] is the same item as audioItem, so each match is added
                    // once.
                    listaQuery[index]?.also { tempList.add(it) }
                }
            }
            filteredResults.count = tempList.size
            filteredResults.values = tempList
            return filteredResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // If results is null, or its values are not a list, an empty list is shown.
            visibleAudios = results?.values as? MutableList<AudioItem> ?: ArrayList()
            notifyDataSetChanged()
        }
    }

    /**
     * The row layout is inflated against the parent for its layout params but not attached, since
     * RecyclerView attaches the view itself.
     */
    inner class AudioViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
            LayoutInflater.from(context).inflate(
                R.layout.item_play_layout, parent, false
            )
        ) {

        private val briefText: TextView = itemView.findViewById(R.id.item_play_layout_resumo)
        val titleText: TextView = itemView.findViewById(R.id.dialog_title)
        val playImage: ImageView = itemView.findViewById(R.id.item_play_layout_play)
        private val thumbnail: ImageView = itemView.findViewById(R.id.item_play_layout_img)
        private val saveButton: Button = itemView.findViewById(R.id.dialog_save)
        private val shareButton: Button = itemView.findViewById(R.id.dialog_share)

        /**
         * Holders are recycled between items, so every view state and listener is set again here
         * for the new item.
         */
        fun bind(audio: AudioItem) {
            bindPlayState(audio)
            updateShareLabel(audio)
            loadThumbnail(audio.image())
            titleText.text = audio.title()
            briefText.text = audio.brief()
            saveButton.setOnClickListener {
                showDownloadDialog(audio)
            }
            shareButton.setOnClickListener {
                showShareDialog(audio)
            }
        }

        private fun bindPlayState(audio: AudioItem) {
            if (isAudioMissing(audio)) playImage.hide()
            else {
                playImage.show()
                bindPlayButton(audio)
            }
        }

        private fun updateShareLabel(audio: AudioItem) {
            // The shared string appears only when the item has no audio. Otherwise the label is
            // cleared, so a recycled row never keeps the previous item's text.
            shareButton.text = if (isAudioMissing(audio))
                itemView.context.getString(R.string.shared) else ""
        }

        /**
         * Opens a dialog that plays the image at url as an animated GIF. The progress bar is
         * hidden when loading ends, whether it succeeded or not, and a failed load shows the
         * placeholder instead.
         */
        private fun showGif(url: String) {
            AlertDialog.Builder(context).apply {
                setView(R.layout.dialog_gif)
                show().also {
                    val dialogIv = it.findViewById<ImageView>(R.id.dialog_gif_img)
                    val dialogProgress = it.findViewById<ProgressBar>(R.id.dialog_gif_progress)
                    Ion.with(dialogIv)
                        .animateGif(AnimateGifMode.ANIMATE)
                        .smartSize(true)
                        .load(url)
                        .setCallback { ex, result ->
                            if (ex != null)
                                MediaShareUtils.loadPlaceholderImage(dialogIv!!)
                            dialogProgress?.visibility = View.GONE
                        }
                }
            }
        }

        /**
         * The click passes both the item and this ImageView, so the listener can act on the exact
         * view that was tapped.
         */
        private fun bindPlayButton(audio: AudioItem) {
            playImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play))
            playImage.setOnClickListener { playerListener.onAudioClick(audio, playImage) }
        }

        private fun loadThumbnail(imageUrl: String) {
            // The loading image is set first, and the click dropped, so a recycled row does not
            // show or open the previous item's picture while the new one loads.
            thumbnail.setImageResource(R.drawable.reloading_background)
            thumbnail.setOnClickListener(null)
            // On success the thumbnail becomes clickable and opens the GIF dialog. On failure a
            // blank URL goes straight to the placeholder, while any other URL gets a second
            // attempt through loadFallbackImage.
            Ion.with(thumbnail)
                .animateGif(AnimateGifMode.ANIMATE)
                .smartSize(true)
                .load(imageUrl)
                .setCallback { e, imageView ->
                    if (e == null) imageView.setOnClickListener { showGif(imageUrl) }
                    else {
                        when {
                            imageUrl.isBlank() -> MediaShareUtils.loadPlaceholderImage(thumbnail)
                            else -> loadFallbackImage(imageUrl)
                        }
                    }
                }
        }

        /**
         * If this second load also fails, the error callback puts the placeholder in the
         * thumbnail.
         */
        private fun loadFallbackImage(imageUrl: String) {
            thumbnail.loadPicassoImage(
                imageUrl,
                error = { MediaShareUtils.loadPlaceholderImage(thumbnail) }
            )
        }

    }
}

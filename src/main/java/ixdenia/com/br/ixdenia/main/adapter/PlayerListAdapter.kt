/*
 * Binds a fixed list of AudioItem entries to rows that each show a picture, a play button and a
 * share button, and turns taps into dialogs for viewing, sharing and saving the media. Each row's
 * holder loads the picture through a chain of fallbacks and installs the picture's click listener
 * only from those load callbacks. Tapping the picture opens a detail dialog that reuses the same
 * play and share binders as the row. Saving runs through MediaSaver callbacks that hide the row's
 * progress bar and report the outcome in toasts.
 */
package ixdenia.com.br.ixdenia.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.result.AudioItem
import app.toast.showToast
import br.com.eldevia.core.MediaDirectory
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.ViewIds
import ixdenia.com.br.ixdenia.clearImage
import ixdenia.com.br.ixdenia.hide
import ixdenia.com.br.ixdenia.loadGif
import ixdenia.com.br.ixdenia.loadImage
import ixdenia.com.br.ixdenia.loadPicassoImage
import ixdenia.com.br.ixdenia.play.AudioClickListener
import ixdenia.com.br.ixdenia.show
import ixdenia.com.br.ixdenia.utils.MediaSaver
import ixdenia.com.br.ixdenia.utils.MediaShareUtils

/**
 * Play taps are forwarded to listener; the adapter never changes items, so the row count stays at
 * the list's size.
 */
class PlayerListAdapter(
    private val items: List<AudioItem>,
    private val listener: AudioClickListener
) : RecyclerView.Adapter<PlayerListAdapter.ItemViewHolder>() {

    private fun bindPlayClick(
        view: ImageView,
        item: AudioItem
    ) {
        // A whitespace-only audio string counts as no audio here, so an audio of "  " leaves the
        // button hidden and disabled.
        val hasAudio = item.audio.isNotBlank()
        view.isEnabled = hasAudio
        // A blank audio hides the button and also disables it. Each bind resets both states, so a
        // recycled row never keeps the previous item's state.
        if (hasAudio) view.show() else view.hide()

        // The tapped view is passed to the listener together with the item.
        view.setOnClickListener {
            listener.onAudioClick(item, view)
        }
    }

    private fun bindShareClick(
        view: ImageView,
        item: AudioItem
    ) {
        view.setOnClickListener {
            // Only an exactly empty audio takes this branch. An item with a picture and audio ""
            // starts the picture download at once and shows the toast, with no dialog.
            if (item.audio.isEmpty()) {
                MediaShareUtils.downloadPicture(item, view.context)
                view.context.showToast("Aguarde o download da imagem")
            } else {
                // The dialog's buttons are looked up only after show(), once its layout is in
                // place.
                val dialogShare = AlertDialog.Builder(it.context)
                    .setView(R.layout.dialog_alert_compatilhar).create()
                dialogShare.show()

                val iB = dialogShare.findViewById<ImageButton>(ViewIds.iB)
                // A null or empty image hides the picture option, so an item without a picture
                // offers only the audio share.
                iB.setVisibleIfNotEmpty(item.image)
                iB.setOnClickListener {
                    MediaShareUtils.downloadPicture(item, context = view.context)
                }

                val ibAudio = dialogShare.findViewById<ImageButton>(ViewIds.iBAudio)
                ibAudio.setVisibleIfNotEmpty(item.audio)
                ibAudio.setOnClickListener {
                    MediaShareUtils.downloadRingtone(item, context = view.context)
                }
            }
        }
    }

    /**
     * Only null or "" counts as empty. A blank string such as "  " still gives VISIBLE, unlike the
     * isNotBlank check in bindPlayClick.
     */
    private fun View.setVisibleIfNotEmpty(url: String?) {
        this.visibility =
            if (!url.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Every bind goes through ItemViewHolder.bind, which resets the progress bar and both button
     * listeners for the new item.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) = holder.bind(items[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun getItemCount(): Int = items.size

    /**
     * The holder is inner so that its binders can reach the adapter's listener, bindPlayClick,
     * bindShareClick and setVisibleIfNotEmpty.
     */
    inner class ItemViewHolder(
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
        .inflate(R.layout.item_principal_layout, parent, false)) {

        /**
         * The download callbacks further down hide this same row progress bar, even when the
         * download was started from a dialog.
         */
        private val progressBar =
            itemView.findViewById<ProgressBar>(R.id.progress_item_player)
        private val imageView = itemView.findViewById<ImageView>(R.id.img_item_player)
        private val playButton = itemView.findViewById<ImageView>(R.id.bt_item_player)
        private val shareButton = itemView.findViewById<ImageView>(R.id.bt_item_share)

        fun bind(item: AudioItem) {
            itemView.invalidate()
            itemView.requestLayout()

            // The bar is shown again on each bind. The last lambda passed to loadPicassoImage
            // hides it, looking it up again through ViewIds.progressItemPlayer.
            progressBar.show()

            // The first lambda installs the picture click listener. The second one tries loadGif
            // and then loadImage on the same URL, and installs the listener only if that load
            // succeeds, so a picture that never loads stays untappable.
            imageView.loadPicassoImage(item.image, {
                setImageClickListener(itemView, imageView, item)
            }, {
                imageView.loadGif {
                    imageView.loadImage(item.image, success = {
                        setImageClickListener(itemView, imageView, item)
                    })
                }
            }, { itemView.findViewById<ProgressBar>(ViewIds.progressItemPlayer).visibility = View.GONE })

            // These go through the extension wrappers below to the adapter's binders, which the
            // detail dialog also calls.
            playButton.setPlayListener(item)
            shareButton.setShareListener(item)
        }

        private fun setImageClickListener(
            itemView: View,
            imageView: ImageView,
            item: AudioItem
        ) {
            // Each tap builds and shows a new dialog rather than reusing an earlier one.
            imageView.setOnClickListener {
                val dialogMain = AlertDialog.Builder(itemView.context)
                    .setView(R.layout.dialog_principal_gif)
                    .setCancelable(true).create()
                dialogMain.show()

                val src = item.image

                // If the full picture fails to load, the dialog's image view is cleared instead of
                // keeping whatever it held.
                dialogMain.findViewById<ImageView>(
                    ViewIds.iVDialog
                ).loadImage(src, error = {
                    dialogMain.findViewById<ImageView>(ViewIds.iVDialog)
                        .clearImage()
                }, block = {})

                // The dialog's save, share and play controls are bound to the same item, so share
                // and play act just as they do in the row.
                dialogMain.findViewById<Button>(ViewIds.bSave).setSaveClickListener(item)
                dialogMain.findViewById<ImageView>(
                    ViewIds.iVShareDialog
                ).setShareListener(item)
                dialogMain.findViewById<ImageView>(
                    ViewIds.iVPlay
                ).setPlayListener(item)
                dialogMain.findViewById<TextView>(ViewIds.tVDialog).text = item.title
            }
        }

        /**
         * The save dialog offers three options: the picture when image is not empty, and both the
         * audio and the ringtone options when audio is not empty.
         */
        private fun Button.setSaveClickListener(item: AudioItem) = setOnClickListener {
            val alertDialog = AlertDialog.Builder(context)
                .setView(R.layout.dialog_alert_download).create()
            alertDialog.show()

            val ibImage = alertDialog.findViewById<ImageButton>(ViewIds.ibFile)
            ibImage.setVisibleIfNotEmpty(item.image)
            ibImage.setOnClickListener {
                downloadPicture(ibImage, item, alertDialog)
            }

            val ibAudio = alertDialog.findViewById<ImageButton>(ViewIds.ibFileAudio)
            ibAudio.setVisibleIfNotEmpty(item.audio)
            ibAudio.setOnClickListener {
                downloadRingtoneAgain(ibAudio, item, alertDialog)
            }

            val ibRingtone = alertDialog.findViewById<ImageButton>(ViewIds.ibRingtone)
            ibRingtone.setVisibleIfNotEmpty(item.audio)
            ibRingtone.setOnClickListener {
                downloadRingtone(ibRingtone, item, alertDialog)
            }
        }

        // Saves the ringtone first, then downloads and saves the picture
        private fun downloadRingtone(
            it: ImageButton,
            item: AudioItem,
            alertDialog: AlertDialog
        ) {
            // The steps are nested. A null result means the ringtone download succeeded, and only
            // then is the audio saved. The picture download then starts whatever the audio save
            // reported, since that callback ignores its argument.
            MediaSaver.downloadToFile(
                it.context,
                item,
                MediaDirectory.RINGTONES
            ) { result, file ->
                if (result == null) {
                    MediaSaver.saveAudioAsync(it.context, item.title, file) { _ ->
                        MediaSaver.downloadToFile(it.context, item, MediaDirectory.PICTURE) { r, f ->
                            progressBar.hide()
                            // The row bar is hidden only after the second download. The toast and
                            // the dismissal depend only on whether the picture save succeeded
                            // (image.second).
                            if (r == null) {
                                MediaSaver.saveImageAsync(it.context, item.title, f) { image ->
                                    it.context.showToast(
                                        if (image.second)
                                            "Download Completo"
                                        else
                                            "Erro no Download. Tente novamente."
                                    )
                                    alertDialog.dismiss()
                                }
                            } else {
                                it.context.showToast("Erro no Download. Tente novamente.")
                            }
                        }
                    }
                } else {
                    // A failed ringtone download skips the picture step and leaves the dialog
                    // open.
                    it.context.showToast("Erro no Download. Tente novamente.")
                }
            }
        }

        private fun downloadPicture(
            it: ImageButton,
            item: AudioItem,
            alertDialog: AlertDialog
        ) {
            // The row progress bar is hidden as soon as this download finishes, whether it
            // succeeded or failed.
            MediaSaver.downloadToFile(
                it.context,
                item,
                MediaDirectory.PICTURE
            ) { result, file ->
                progressBar.hide()
                if (result == null) {
                    MediaSaver.saveImageAsync(
                        it.context,
                        item.title,
                        file!!
                    ) { image ->
                        it.context.showToast(
                            if (image.second) "Download Completo" else "Erro no Download. Tente novamente."
                        )
                        // The dialog closes after any save attempt, but on a download error it
                        // stays open so the user can try again.
                        alertDialog.dismiss()
                    }
                } else {
                    it.context.showToast("Erro no Download. Tente novamente.")
                }
            }
        }

        private fun downloadRingtoneAgain(
            it: ImageButton,
            item: AudioItem,
            alertDialog: AlertDialog
        ) {
            MediaSaver.downloadToFile(
                it.context,
                item,
                MediaDirectory.RINGTONES
            ) { result, file ->
                progressBar.hide()
                if (result == null) {
                    // This saves the audio on its own, with no picture step, unlike
                    // downloadRingtone.
                    MediaSaver.saveAudioAsync(it.context, item.title, file) { ring ->
                        it.context.showToast(
                            if (ring.second) "Download Completo" else "Erro no Download. Tente novamente."
                        )
                        alertDialog.dismiss()
                    }
                } else {
                    it.context.showToast("Erro no Download. Tente novamente.")
                }
            }

        }

        /**
         * These wrappers let the row and the dialog bind views with one call, delegating to the
         * adapter's binders.
         */
        private fun ImageView.setPlayListener(item: AudioItem) {
            bindPlayClick(this, item)
        }
        private fun ImageView.setShareListener(item: AudioItem) {
            bindShareClick(this, item)
        }
    }
}

/*
 * Binds "audio" and "mp4" news items to a row with a thumbnail, a date and a title, and plays the
 * item's media in a dialog when the play icon is tapped. As in the other handlers,
 * createViewHolder stores the parent's context and both bindViewHolder and the dialog depend on
 * it, so creation must come first. The dialog streams item.url through a VideoView that has a
 * MediaController attached. A spinner shows until the player is prepared, and then playback starts
 * on its own. Audio items also show an animated GIF in the dialog.
 */
package ixdenia.com.br.ixdenia.news.adapter

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.eldevia.core.model.Atual
import com.koushikdutta.ion.Ion
import com.koushikdutta.ion.builder.AnimateGifMode
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.utils.formatDate
import ixdenia.com.br.ixdenia.utils.inflateView

class VideoHandler : NewsItemHandler {

    /**
     * Assigned in createViewHolder and read when binding and when building the dialog; it is
     * lateinit, so it throws if read before any view holder has been created.
     */
    private lateinit var context: Context

    override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        context = parent.context
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflateView(R.layout.layout_video, parent)
        return VideoViewHolder(view!!)
    }

    override fun bindViewHolder(lista: MutableList<Atual>, holder: RecyclerView.ViewHolder, position: Int) {
        val item = lista[position]
        val vh = holder as VideoViewHolder
        Ion.with(context).load(item.imagem).intoImageView(vh.imageView)
        vh.dateText.text = item.data?.formatDate()
        vh.titleText.text = item.titulo
        // Only the play icon opens the dialog; this handler sets no click listener on the
        // thumbnail, date or title.
        vh.playIcon.setOnClickListener { openVideoDialog(item) }
    }

    private fun openVideoDialog(item: Atual) {
        val dialog = AlertDialog.Builder(context)
            .setView(R.layout.layout_video_view)
            .create()
        // The dialog is shown first so its custom layout is attached before the findViewById
        // calls; every view looked up below is nullable and is handled with safe calls.
        dialog.show()

        val videoView = dialog.findViewById<VideoView>(R.id.layout_video_view_video)
        val progress = dialog.findViewById<ProgressBar>(R.id.layout_video_view_progress)
        val imgAudio = dialog.findViewById<ImageView>(R.id.layout_video_view_img)
        progress?.visibility = View.VISIBLE

        // Only "audio" makes the image view visible; for "mp4" it keeps whatever visibility the
        // layout gives it.
        if (item.tipo.equals("audio")) {
            imgAudio?.visibility = View.VISIBLE
            // The same fixed remote GIF is used for every audio item and is animated rather than
            // shown as a still frame.
            Ion.with(imgAudio)
                .animateGif(AnimateGifMode.ANIMATE)
                .load("https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/principal%2Faudio.gif?alt=media&token=YOUR_STORAGE_TOKEN")
        }

        val videoUri = Uri.parse(item.url)
        // Audio items go through the same VideoView path as mp4 items.
        videoView?.setVideoURI(videoUri)
        val mediaController = MediaController(context)
        // Anchored to the video view so the playback controls attach to it.
        mediaController.setAnchorView(videoView)
        videoView?.setMediaController(mediaController)

        // Preparation completes asynchronously; the spinner is hidden only here, right before
        // playback starts.
        videoView?.setOnPreparedListener { mp ->
            progress?.visibility = View.GONE
            mp.start()
        }
    }

    inner class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.layout_video_img)
        val dateText: TextView = itemView.findViewById(R.id.layout_video_data)
        val titleText: TextView = itemView.findViewById(R.id.layout_video_txt)
        val playIcon: ImageView = itemView.findViewById(R.id.layout_video_play)
    }
}

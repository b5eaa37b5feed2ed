/*
 * Listens for a YouTubeThumbnailView to initialize, then points its loader at the item's url,
 * which it treats as a video id. Initialization failure is ignored, and the thumbnail stays unset.
 */
package ixdenia.com.br.ixdenia.news.adapter

import br.com.eldevia.core.model.Atual
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView

class ThumbnailVideoIdLoader(private val atual: Atual) : YouTubeThumbnailView.OnInitializedListener {
    /**
     * Does nothing: no retry and no placeholder.
     */
    override fun onInitializationFailure(view: YouTubeThumbnailView?, errorReason: YouTubeInitializationResult?) {

    }

    override fun onInitializationSuccess(view: YouTubeThumbnailView?, loader: YouTubeThumbnailLoader?) {
        // A null loader skips loading. The loader is released once its thumbnail loaded or failed.
        loader?.setOnThumbnailLoadedListener(object : YouTubeThumbnailLoader.OnThumbnailLoadedListener {
            override fun onThumbnailLoaded(view: YouTubeThumbnailView?, videoId: String?) = loader.release()
            override fun onThumbnailError(view: YouTubeThumbnailView?, errorReason: YouTubeThumbnailLoader.ErrorReason?) = loader.release()
        })
        // This is called after the listener is set, so either outcome of this load releases the
        // loader.
        loader?.setVideo(atual.url)
    }
}

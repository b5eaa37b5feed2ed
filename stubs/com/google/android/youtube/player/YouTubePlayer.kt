// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), which no
// registry here serves and which needs the YouTube app: initialisation always succeeds, a
// thumbnail loader only names its video and reports it loaded until it is released, and the
// player view shows the id of the video it plays.
package com.google.android.youtube.player

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

enum class YouTubeInitializationResult { SUCCESS, SERVICE_MISSING }

open class YouTubeBaseActivity : Activity()

interface YouTubePlayer {
    fun loadVideo(videoId: String?)

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }
}

class YouTubePlayerView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), YouTubePlayer.Provider {
    private val screen = TextView(context).also { addView(it) }

    /**
     * The stub calls the listener before initialize returns and ignores the developer key. The
     * real view first connects to the YouTube service and reports back later.
     */
    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, object : YouTubePlayer {
            override fun loadVideo(videoId: String?) {
                screen.text = "YouTube: $videoId"
            }
        }, false)
    }
}

interface YouTubeThumbnailLoader {
    fun setVideo(videoId: String?)
    fun setOnThumbnailLoadedListener(listener: OnThumbnailLoadedListener)
    fun release()

    enum class ErrorReason { NETWORK_ERROR }

    interface OnThumbnailLoadedListener {
        fun onThumbnailLoaded(view: YouTubeThumbnailView?, videoId: String?)
        fun onThumbnailError(view: YouTubeThumbnailView?, errorReason: ErrorReason?)
    }
}

class YouTubeThumbnailView(context: Context, attrs: AttributeSet? = null) : ImageView(context, attrs) {

    /**
     * Like the player view, this calls back synchronously and ignores the key, unlike the real
     * thumbnail view, which initialises asynchronously through the YouTube service.
     */
    fun initialize(developerKey: String, listener: OnInitializedListener) {
        val view = this
        listener.onInitializationSuccess(this, object : YouTubeThumbnailLoader {
            private var loaded: YouTubeThumbnailLoader.OnThumbnailLoadedListener? = null
            private var released = false

            override fun setVideo(videoId: String?) {
                check(!released) { "This YouTubeThumbnailLoader has been released" }
                contentDescription = videoId
                loaded?.onThumbnailLoaded(view, videoId)
            }

            override fun setOnThumbnailLoadedListener(listener: YouTubeThumbnailLoader.OnThumbnailLoadedListener) {
                loaded = listener
            }

            override fun release() {
                released = true
            }
        })
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(view: YouTubeThumbnailView?, loader: YouTubeThumbnailLoader?)
        fun onInitializationFailure(view: YouTubeThumbnailView?, errorReason: YouTubeInitializationResult?)
    }
}

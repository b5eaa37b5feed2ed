/*
 * Shows activity_trailer with an up arrow and starts the YouTubePlayerView with this activity as
 * its listener. The video loads in the success callback, and a failed start only calls
 * showErrorToast.
 */
package ixdenia.com.br.ixdenia

import android.os.Bundle
import android.view.MenuItem
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import ixdenia.com.br.eldevia.R

/**
 * Plays the YouTube video whose id comes in the "YOUTUBE" extra.
 */
class TrailerActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trailer)
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The string passed first is the key argument of initialize, and this activity is the
        // listener, so one of the two callbacks below follows.
        findViewById<YouTubePlayerView>(R.id.trailer_player).initialize("YOUTUBE", this)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        // A restored player keeps its own video, so loading happens only on a fresh start. A
        // missing extra passes null.
        if (!wasRestored) player?.loadVideo(intent.getStringExtra("YOUTUBE"))
    }

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        showErrorToast()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow closes the screen, and super still receives the event and supplies the
        // returned result.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }
}

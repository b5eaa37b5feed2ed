/*
 * Lists audio items and plays the one the user clicks. onCreateView inflates the layout and binds
 * the RecyclerView. onActivityCreated then subscribes to both view models before asking the main
 * one to load. A successful load is sorted and handed to PlayerListAdapter, which reports clicks
 * back through onAudioClick. The clicked button is kept so that later player states can switch its
 * icon between play and stop.
 */
package ixdenia.com.br.ixdenia.main.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.result.AudioItem
import app.result.Result
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.main.adapter.PlayerListAdapter
import ixdenia.com.br.ixdenia.main.viewmodel.ViewModelMain
import ixdenia.com.br.ixdenia.play.AudioClickListener
import ixdenia.com.br.ixdenia.play.AudioViewModel
import ixdenia.com.br.ixdenia.play.PlayState
import ixdenia.com.br.ixdenia.setupLinearList
import ixdenia.com.br.ixdenia.showFragmentErrorToast
import ixdenia.com.br.ixdenia.utils.BaseFragment

class MainFragment : BaseFragment(), AudioClickListener {

    /**
     * LazyThreadSafetyMode.NONE skips locking, so both view models must only be first touched from
     * one thread.
     */
    private val mainViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(ViewModelMain::class)
    }
    private val playerViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(AudioViewModel::class)
    }

    private lateinit var recyclerView: RecyclerView
    /**
     * Holds the button from the most recent click; it stays null until the first click, so player
     * states before that change no icon.
     */
    private var playButton: ImageView? = null

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.main_rc)
    }

    private fun setPlayIcon(playing: Boolean){
        playButton?.setImageDrawable(ContextCompat.getDrawable(requireContext(), if (playing) R.drawable.ic_stop else R.drawable.ic_play))
    }

    /**
     * Needs bindViews to have run first, or reading the lateinit recyclerView throws
     * UninitializedPropertyAccessException.
     */
    private fun showAudios(list: MutableList<AudioItem>) {
        recyclerView.setupLinearList().apply {
            // Sorts in place by data, newest first, so the list delivered in the result is reordered
            // too.
            list.sortWith(AudioDataComparator())
            this.adapter = PlayerListAdapter(list, this@MainFragment)
        }
    }

    private fun observeViewModels() {
        mainViewModel.audios.observe(this) { result ->
            if (result is Result.Success) {
                @Suppress("UNCHECKED_CAST")
                showAudios(result.value as MutableList<AudioItem>)
            } else if (result is Result.Failure) {
                showFragmentErrorToast()
            }
        }

        // A Loading state with loading true shows the stop icon. Idle, Error and Loading with
        // false show the play icon.
        playerViewModel.state.observe(this) {
            if (it is PlayState.Idle) {
                setPlayIcon(false)
            } else if (it is PlayState.Loading) {
                setPlayIcon(it.loading)
            } else if (it is PlayState.Error) {
                Log.d(javaClass.name, it.error.toString())
                setPlayIcon(false)
                showFragmentErrorToast()
            }
        }
    }

    /**
     * Observers are registered before loading starts, and this runs after onCreateView, so
     * recyclerView is already bound.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeViewModels()
        mainViewModel.loadAudios()
    }

    override fun onAudioClick(audio: AudioItem, button: ImageView) {
        // Loading is reset on the player view model before the new button is recorded and playback
        // is requested.
        playerViewModel.showLoading(false)
        playButton = button
        try {
            playerViewModel.play(
                    audio.audio
            )
        } catch (e: Exception) {
            Log.d("FragmentMain", e.toString())
            playerViewModel.onError(e)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.layout_fragment_principal, container, false)
        bindViews(view)
        return view
    }

    /**
     * Casts any T to AudioItem, so other types throw ClassCastException. Newer data comes first.
     */
    class AudioDataComparator<T> : Comparator<T> {
        override fun compare(o: T, o1: T): Int {
            // For o with data 5 and o1 with data 3, compareValues(3, 5) is negative, so o sorts
            // ahead of o1.
            return compareValues((o1 as AudioItem).data, (o as AudioItem).data)
        }
    }
}

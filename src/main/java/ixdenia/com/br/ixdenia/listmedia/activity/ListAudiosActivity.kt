/*
 * Lists the audio items for one politician and plays them. onCreate reads the name, color and tab
 * from the intent to style the toolbar, attaches observers to ViewModelListAudio and
 * AudioViewModel, requests the audios and handles any search intent. The first successful audio
 * result installs an AudioListAdapter, and later search results replace that adapter's items.
 * Closing the search view asks the view model to observe the full list again. The clicked play
 * button is kept in playButton, and player states switch its icon between stop and play.
 */
package ixdenia.com.br.ixdenia.listmedia.activity

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.result.AudioItem
import app.result.Result
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.listmedia.adapter.AudioListAdapter
import ixdenia.com.br.ixdenia.listmedia.viewmodel.ViewModelListAudio
import ixdenia.com.br.ixdenia.play.AudioClickListener
import ixdenia.com.br.ixdenia.play.AudioViewModel
import ixdenia.com.br.ixdenia.play.PlayState
import ixdenia.com.br.ixdenia.setupLinearList
import ixdenia.com.br.ixdenia.showErrorToast
import ixdenia.com.br.ixdenia.utils.BaseDrawerActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

class ListAudiosActivity : BaseDrawerActivity(), AudioClickListener {
    private var name = ""
    private var tab = ""
    /**
     * Holds a color resource id rather than a color value, and resources.getColor turns it into
     * the toolbar background.
     */
    private var colorRes = R.color.colorAccentAzul
    private var playButton: ImageView? = null
    val viewModel: ViewModelListAudio by viewModel()
    private val playerViewModel: AudioViewModel by viewModel()

    private fun setupToolbar() {
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
            setBackgroundDrawable(ColorDrawable(resources.getColor(colorRes)))
            title = getTitleText()
        }
    }

    private fun getTitleText(): String {
        // Unknown or missing tab values fall back to the app name.
        return when (tab) {
            "midias" -> getString(R.string.midias)
            "favoritos" -> getString(R.string.favorits)
            else -> getString(R.string.app_name)
        }
    }

    private fun hideProgress() {
        findViewById<ProgressBar>(R.id.activity_recente_progress).visibility = View.GONE
    }

    private fun setupRecycler(result: Result.Success<MutableList<AudioItem>>) {
        // The progress bar is hidden only after the adapter has been set.
        findViewById<RecyclerView>(R.id.recente_activity_recycler).apply {
            setupLinearList().apply {
                setHasFixedSize(true)
                adapter = AudioListAdapter(this@ListAudiosActivity,
                    result.value,
                    this@ListAudiosActivity)
            }
            hideProgress()
        }
    }

    private fun readExtras() {
        // Without extras, the name falls back to a fixed default and colorRes falls back to
        // colorAccentAzul.
        name = intent.extras?.getString("nome") ?: "Ciro Gomes"
        colorRes = intent.extras?.getInt("color", R.color.colorAccentAzul) ?: R.color.colorAccentAzul
        tab = intent.getStringExtra("escolha") ?: ""
    }

    private fun initViews() {
        readExtras()
        setupToolbar()
    }

    private fun loadAudios() {
        viewModel.loadAudios(name)
    }

    private fun observeViewModels() {
        // Each Success from getAudios builds a new adapter, while other results leave the screen
        // unchanged, including the spinner.
        viewModel.getAudios().observe(this) { result ->
            when (result) {
                is Result.Success -> setupRecycler(result as Result.Success<MutableList<AudioItem>>)
                else -> {}
            }
        }
        viewModel.getSearchResults().observe(this) { result ->
            when (result) {
                is Result.Success -> showAudios(result.value)
                else -> {}
            }
        }
        // Icon changes apply only to the most recently clicked button. Idle leaves the loaded list
        // in place, so later searches still filter it.
        playerViewModel.state.observe(this) { state ->
            when (state) {
                is PlayState.Error -> {
                    showErrorToast()
                    resetPlayIcon()
                }
                is PlayState.Idle -> resetPlayIcon()
                is PlayState.Loading ->
                    if (state.loading) showStopIcon() else resetPlayIcon()
            }
        }
    }

    private fun showAudios(list: List<AudioItem>) {
        findViewById<RecyclerView>(R.id.recente_activity_recycler).apply {
            // This relies on setupRecycler having already set an AudioListAdapter on this
            // RecyclerView.
            (adapter as AudioListAdapter).updateAudios(list)
        }
    }

    private fun showStopIcon() {
        playButton?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_stop))
    }

    private fun resetPlayIcon() {
        playButton?.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play))
    }

    private fun startPlaying(view: ImageView) {
        // The icon of the previously clicked button is reset before playButton moves to the new
        // one, and loading is signalled here only when an earlier button existed.
        resetPlayIcon()
        if (playButton != null) {
            playerViewModel.showLoading(true)
        }
        playButton = view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recente_activity_layout)

        // The extras are read before the observers attach and loading starts, and any search
        // carried by the launching intent runs last, after loadAudios has received the name.
        initViews()
        observeViewModels()
        loadAudios()
        handleSearchIntent(intent)
    }

    override fun onAudioClick(audio: AudioItem, button: ImageView) {
        startPlaying(button)
        // startPlaying runs first so that state updates from play change the icon of this button
        // rather than the previous one.
        playerViewModel.play(audio.audio())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        try {
            menuInflater.inflate(R.menu.menu_search, menu)

            //implementando a funcionalidade de busca
            val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
            val searchView: SearchView = menu.findItem(R.id.search_view).actionView as SearchView
            searchView.setSearchableInfo(searchManager
                .getSearchableInfo(componentName))
            searchView.queryHint = "Palavra chave"
            searchView.isEnabled = false
            searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Returning true marks the query as handled, so SearchView does not run its
                    // default submit action.
                    query?.let { viewModel.search(query) }
                    return true
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // Every text change, including clearing the field, runs a new search.
                    newText?.let { viewModel.search(newText) }
                    return true
                }
            })
            searchView.setOnCloseListener {
                // Returning false keeps SearchView's default close behaviour after the full list
                // is requested again.
                viewModel.observeAudios()
                false
            }
        } catch (ex: Exception) {
            // failures while setting up the search menu are ignored
        }

        // The menu is shown even when the setup above threw, though search may then be left
        // unwired.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun handleSearchIntent(intent: Intent) {
        if (Intent.ACTION_SEARCH == intent.action) {
            // A missing query becomes an empty string, which is still passed to search.
            val query = intent.getStringExtra(SearchManager.QUERY) ?: ""
            viewModel.search(query)
        } else {
            Log.d(ListAudiosActivity::class.java.name, "BUSCA: fora")
        }
    }

    override fun onNewIntent(intent: Intent?) {
        // A search delivered to an existing instance is handled here, while onCreate covers the
        // first intent.
        super.onNewIntent(intent)
        intent?.let { handleSearchIntent(it) }
    }
}

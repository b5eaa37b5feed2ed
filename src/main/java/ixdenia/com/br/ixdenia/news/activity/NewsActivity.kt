/*
 * Shows items of type Atual in a RecyclerView inside a drawer activity, with a progress bar while
 * they load. onCreate sets the layout, styles the action bar, registers the observer and only then
 * starts the load. Each Result from the view model drives the screen: Success fills the list, Flag
 * toggles the progress bar and Failure shows an error toast.
 */
package ixdenia.com.br.ixdenia.news.activity

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.MenuItem
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.result.Result
import br.com.eldevia.core.model.Atual
import org.koin.androidx.viewmodel.ext.android.getViewModel
import ixdenia.com.br.eldevia.R
import ixdenia.com.br.ixdenia.ViewIds
import ixdenia.com.br.ixdenia.hide
import ixdenia.com.br.ixdenia.news.adapter.NewsAdapter
import ixdenia.com.br.ixdenia.news.viewmodel.ViewModelNews
import ixdenia.com.br.ixdenia.setupLinearList
import ixdenia.com.br.ixdenia.show
import ixdenia.com.br.ixdenia.showErrorToast
import ixdenia.com.br.ixdenia.utils.BaseDrawerActivity

class NewsActivity : BaseDrawerActivity() {

    val newsViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(ViewModelNews::class)
    }

    private fun loadNews(){
        newsViewModel.loadNews()
    }

    private fun observeNews() {
        newsViewModel.getNews().observe(this) {
            if (it is Result.Success) {
                showNews(it.value)
                // Once items are shown, the view model is told that loading has ended. Other
                // result types leave the list untouched.
                newsViewModel.setLoading(false)
            } else if (it is Result.Flag){
                showLoading(it.value)
            } else if (it is Result.Failure) {
                showErrorToast()
            }
        }
    }

    private fun showNews(list: List<Atual>) {
        val rc = findViewById<RecyclerView>(ViewIds.activity_novidades_recycler)
        // toMutableList gives the adapter its own copy, so changes made through it do not touch
        // the delivered list.
        rc.setupLinearList().adapter = NewsAdapter(this, list.toMutableList())
    }

    private fun showLoading(loading : Boolean){
        if (loading) findViewById<ProgressBar>(ViewIds.progress_on_news).show()
        else findViewById<ProgressBar>(ViewIds.progress_on_news).hide()
    }

    private fun setupActionBar() {

        // Without a "color" extra the bar takes the default blue.
        val color = intent?.extras?.getInt("color", R.color.colorAccentAzul) ?: R.color.colorAccentAzul

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(this, color)))
        supportActionBar?.title = getString(R.string.news)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_novidades)
        setupActionBar()
        observeNews()
        loadNews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow closes the activity, and the item is still passed on to super, whose
            // result is returned.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}

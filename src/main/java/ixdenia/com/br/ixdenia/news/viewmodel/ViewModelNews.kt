/*
 * Exposes news items to observers as a LiveData of Result, filled by a DataSource injected with
 * Koin that receives this same LiveData for both loading flags and loaded results.
 */
package ixdenia.com.br.ixdenia.news.viewmodel

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.com.eldevia.core.model.Atual
import br.com.eldevia.services.fire.DataSource
import br.com.eldevia.services.fire.FirestoreSource
import ixdenia.com.br.ixdenia.utils.BaseViewModel
import org.koin.java.KoinJavaComponent
import app.result.Result

class ViewModelNews(app: Application) : BaseViewModel(app) {

    private val fireService: DataSource by KoinJavaComponent.inject(FirestoreSource::class.java)
    /**
     * Passed to fireService, which writes into it; getNews hands out only the read-only view.
     */
    private val news = MutableLiveData<Result<List<Atual>>>()

    fun getNews(): LiveData<Result<List<Atual>>> = news

    fun loadNews() {
        setLoading(true)
        fireService.loadNews(news)
    }

    fun setLoading(loading: Boolean) {
        fireService.postNewsLoading(news, loading)
    }

}

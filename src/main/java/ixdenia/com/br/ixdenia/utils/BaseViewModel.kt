package ixdenia.com.br.ixdenia.utils

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import ixdenia.com.br.eldevia.R

open class BaseViewModel(private val app: Application) : AndroidViewModel(app),
    LifecycleObserver {

    // Shows an error toast on the main thread when a coroutine fails.
    class ErrorHandler(private val model: BaseViewModel) : CoroutineExceptionHandler, AbstractCoroutineContextElement(CoroutineExceptionHandler)  {
        /**
         * The exception is not inspected, so every failure shows the same generic message.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            // This may run off the main thread, and Toast needs the main looper, so the task is
            // posted there.
            val handler = Handler(Looper.getMainLooper())
            handler.post(ShowErrorTask(model = model))
        }
    }

    // Built once, so onCleared cancels the job that the model's coroutines run in. With
    // SupervisorJob, one failing child does not cancel its siblings. Each failure still reaches
    // ErrorHandler.
    open val coroutineContext: CoroutineContext =
        Dispatchers.Main + SupervisorJob() + ErrorHandler(this@BaseViewModel)

    override fun onCleared() {
        if (coroutineContext.isActive) {
            coroutineContext.cancel()
        }
        // Coroutines are cancelled before the base cleanup runs.
        super.onCleared()
    }

    private fun showErrorToast(){
        Toast.makeText(
            app.baseContext,
            app.getString(R.string.ops),
            Toast.LENGTH_LONG
        )
            .show()
    }

    private class ShowErrorTask(private val model: BaseViewModel) : Runnable {

        override fun run() {
            model.showErrorToast()
        }

    }

}

@file:JvmName("AppModule")

package ixdenia.com.br.ixdenia

import br.com.eldevia.services.fire.FirestoreSource
import br.com.pelrevex.sticker.activity.viewmodel.ViewModelSticker
import ixdenia.com.br.ixdenia.listmedia.viewmodel.ViewModelListAudio
import ixdenia.com.br.ixdenia.main.viewmodel.ViewModelMain
import ixdenia.com.br.ixdenia.news.viewmodel.ViewModelNews
import ixdenia.com.br.ixdenia.play.AudioViewModel

/**
 * Registered once at startup in EldeviaApp.
 */
val module = u3.a_2.b {

    // single: one FirestoreSource instance is shared for the app's lifetime.
    single {
        FirestoreSource()
    }

    // factory builds a new view model on every request; get() resolves its constructor argument
    // from registered definitions.
    h3.a_2.a(factory { ViewModelListAudio(get()) })

    h3.a_2.a(factory { ViewModelMain(get()) })

    h3.a_2.a(factory { ViewModelNews(get()) })

    h3.a_2.a(factory { ViewModelSticker(get()) })

    h3.a_2.a(factory { AudioViewModel(get()) })

}

/*
 * Builds the one dependency module that EldeviaApp loads into Koin; the five view models are
 * factories created per request, each taking its constructor argument from get().
 */
@file:JvmName("AppModule")

package ixdenia.com.br.ixdenia

import app.module.buildModule
import br.com.eldevia.services.fire.FirestoreSource
import br.com.pelrevex.sticker.activity.viewmodel.ViewModelSticker
import ixdenia.com.br.ixdenia.listmedia.viewmodel.ViewModelListAudio
import ixdenia.com.br.ixdenia.main.viewmodel.ViewModelMain
import ixdenia.com.br.ixdenia.news.viewmodel.ViewModelNews
import ixdenia.com.br.ixdenia.play.AudioViewModel
import org.koin.androidx.viewmodel.dsl.setIsViewModel

/**
 * Registered once at startup in EldeviaApp.
 */
val module = buildModule {

    // Declared with single, so every get() receives the same FirestoreSource instance.
    single {
        FirestoreSource()
    }

    factory { ViewModelListAudio(get()) }.setIsViewModel()

    factory { ViewModelMain(get()) }.setIsViewModel()

    factory { ViewModelNews(get()) }.setIsViewModel()

    factory { ViewModelSticker(get()) }.setIsViewModel()

    factory { AudioViewModel(get()) }.setIsViewModel()

}

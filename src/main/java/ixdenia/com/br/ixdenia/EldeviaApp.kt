package ixdenia.com.br.ixdenia

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import io.realm.Realm
import io.realm.RealmConfiguration

import org.koin.android.ext.koin.androidContext

class EldeviaApp : Application() {

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        // Must run here, before onCreate, so classes in secondary dex files can load.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // Realm must be initialised before any RealmConfiguration is built.
        Realm.init(this)

        val k = RealmConfiguration.Builder()
            .b()
            .a()

        // Both calls receive the same configuration instance.
        Realm.o0(k)
        Realm.g0(k)

        // Starts Koin with the module from AppModule.kt; androidContext exposes this Application
        // to its definitions.
        l3.a_2.b {
            org.koin.android.ext.koin.a_2.e(this)
            androidContext(this@EldeviaApp)
            org.koin.android.ext.koin.a_2.c(this)
            b().h(listOf(module))
            b().c()
        }
    }

}

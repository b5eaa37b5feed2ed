/*
 * Application subclass that prepares process-wide services before any activity runs: MultiDex is
 * installed as the base context attaches, then onCreate initialises Realm with a default
 * configuration and starts Koin with the app module.
 */
package ixdenia.com.br.ixdenia

import android.app.Application
import android.content.Context

import androidx.multidex.MultiDex

import io.realm.Realm
import io.realm.RealmConfiguration

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidFileProperties
import org.koin.android.logger.AndroidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class EldeviaApp : Application() {

    override fun attachBaseContext(context: Context?) {
        super.attachBaseContext(context)
        // Done here so secondary dex files are available before other classes load.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        Realm.init(this)

        // deleteRealmIfMigrationNeeded wipes stored data instead of migrating when the schema
        // changes.
        val config = RealmConfiguration.Builder()
            .deleteRealmIfMigrationNeeded()
            .build()

        Realm.setDefaultConfiguration(config)
        Realm.getInstance(config)

        startKoin {
            logger(AndroidLogger(Level.INFO))
            androidContext(this@EldeviaApp)
            androidFileProperties()
            koin.loadModules(listOf(module))
            koin.createRootScope()
        }
    }

}

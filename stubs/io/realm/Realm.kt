// Stand-in for Realm (io.realm), whose served AAR is native Android code that can't load on the
// JVM: only the members EldeviaApp calls, holding the default configuration and nothing else.
package io.realm

import android.content.Context

class RealmConfiguration private constructor(val deleteRealmIfMigrationNeeded: Boolean) {
    class Builder {
        private var deleteIfMigrationNeeded = false
        fun deleteRealmIfMigrationNeeded() = apply { deleteIfMigrationNeeded = true }
        fun build() = RealmConfiguration(deleteIfMigrationNeeded)
    }
}

class Realm private constructor(val configuration: RealmConfiguration) {
    companion object {
        private var defaultConfiguration: RealmConfiguration? = null

        @JvmStatic
        fun init(context: Context) = Unit

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration) = Realm(configuration)
    }
}

// Stand-in for Realm (io.realm), whose served AAR is native Android code that can't load on the
// JVM: only the members EldeviaApp calls, and they store nothing (the app keeps no data in Realm).
package io.realm

import android.content.Context

class RealmConfiguration private constructor() {
    class Builder {
        fun deleteRealmIfMigrationNeeded() = this
        fun build() = RealmConfiguration()
    }
}

class Realm private constructor() {
    companion object {
        @JvmStatic
        fun init(context: Context) = Unit

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) = Unit

        @JvmStatic
        fun getInstance(configuration: RealmConfiguration) = Realm()
    }
}

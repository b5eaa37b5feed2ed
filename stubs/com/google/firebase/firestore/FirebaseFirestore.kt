// Stand-in for Cloud Firestore (com.google.firebase.firestore), which no registry here serves: an
// in-memory document store with only the members this app calls. At the first getInstance() it
// loads the JSON file named by the system property "firestore.data", shaped
// {"collection/path": {"documentId": {"field": value}}}, with dates as "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
// and "file://./" standing for the file's own folder.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FirebaseFirestore private constructor() {

    fun collection(collectionPath: String) = CollectionReference(this, collectionPath)

    /** Stops this instance's listeners; the next getInstance() gives a new instance. */
    fun terminate(): Task<Void> {
        listeners.removeAll { it.db === this }
        if (instance === this) instance = null
        return Tasks.forResult(null)
    }

    internal fun listen(query: Query, listener: EventListener<QuerySnapshot>): ListenerRegistration {
        val entry = Listener(this, query, listener)
        listeners += entry
        deliver(entry)
        return ListenerRegistration { listeners.remove(entry) }
    }

    internal class Listener(val db: FirebaseFirestore, val query: Query, val listener: EventListener<QuerySnapshot>)

    companion object {
        private val dates = object : TypeAdapter<Date>() {
            private fun format() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
            override fun write(out: JsonWriter, value: Date?) {
                if (value == null) out.nullValue() else out.value(format().format(value))
            }
            override fun read(reader: JsonReader): Date = format().parse(reader.nextString())!!
        }
        internal val gson = GsonBuilder().registerTypeAdapter(Date::class.java, dates.nullSafe()).create()
        internal val store = mutableMapOf<String, MutableMap<String, JsonObject>>()
        internal val listeners = mutableListOf<Listener>()
        private var instance: FirebaseFirestore? = null

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance ?: FirebaseFirestore().also {
            System.getProperty("firestore.data")?.takeIf { store.isEmpty() }?.let { path ->
                val file = File(path).absoluteFile
                load(file.readText(), file.parentFile!!)
            }
            instance = it
        }

        /** Adds the documents of the JSON text, its "file://./" standing for the given folder. */
        internal fun load(json: String, folder: File) {
            val text = json.replace("file://./", "file://${folder.absolutePath}/")
            JsonParser.parseString(text).asJsonObject.entrySet().forEach { (path, docs) ->
                store.getOrPut(path) { linkedMapOf() }.putAll(docs.asJsonObject.entrySet().map { it.key to it.value.asJsonObject })
            }
        }

        /** Delivers the query's current result on the main thread, as Firestore does. */
        internal fun deliver(entry: Listener) {
            Handler(Looper.getMainLooper()).post {
                if (entry in listeners) entry.listener.onEvent(entry.query.result(), null)
            }
        }

        internal fun changed(collectionPath: String) =
            listeners.filter { it.query.path == collectionPath }.forEach(::deliver)
    }
}

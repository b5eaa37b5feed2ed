// Stand-in for Firestore's DocumentReference (see FirebaseFirestore.kt).
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DocumentReference internal constructor(private val db: FirebaseFirestore, private val path: String) {

    fun collection(collectionPath: String) = CollectionReference(db, "$path/$collectionPath")

    /** Replaces the document with the object's fields and notifies the listeners of its collection. */
    fun set(data: Any): Task<Void> {
        val collectionPath = path.substringBeforeLast('/')
        FirebaseFirestore.store.getOrPut(collectionPath) { linkedMapOf() }[path.substringAfterLast('/')] =
            FirebaseFirestore.gson.toJsonTree(data).asJsonObject
        FirebaseFirestore.changed(collectionPath)
        return Tasks.forResult(null)
    }
}

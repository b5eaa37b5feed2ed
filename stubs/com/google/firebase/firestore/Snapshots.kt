// Stand-ins for Firestore's snapshots, listener types and exception (see FirebaseFirestore.kt).
package com.google.firebase.firestore

import com.google.gson.JsonObject

open class DocumentSnapshot internal constructor(val id: String, internal val data: JsonObject) {
    fun <T> toObject(valueType: Class<T>): T? = FirebaseFirestore.gson.fromJson(data, valueType)
    override fun toString() = "DocumentSnapshot{id=$id, data=$data}"
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) : Iterable<DocumentSnapshot> {
    override fun iterator() = documents.iterator()
}

fun interface EventListener<T> {
    fun onEvent(value: T?, error: FirebaseFirestoreException?)
}

fun interface ListenerRegistration {
    fun remove()
}

class FirebaseFirestoreException(message: String) : Exception(message)

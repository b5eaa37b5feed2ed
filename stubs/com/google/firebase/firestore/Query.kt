// Stand-in for Firestore's Query (see FirebaseFirestore.kt): equality filters and ordering over the
// in-memory store.
package com.google.firebase.firestore

import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.util.UUID

open class Query internal constructor(
    internal val db: FirebaseFirestore,
    internal val path: String,
    private val filters: List<Pair<String, Any?>> = emptyList(),
    private val orders: List<Pair<String, Direction>> = emptyList()
) {
    enum class Direction { ASCENDING, DESCENDING }

    fun whereEqualTo(field: String, value: Any?) = Query(db, path, filters + (field to value), orders)

    fun orderBy(field: String, direction: Direction = Direction.ASCENDING) =
        Query(db, path, filters, orders + (field to direction))

    fun addSnapshotListener(listener: EventListener<QuerySnapshot>) = db.listen(this, listener)

    internal fun result(): QuerySnapshot {
        val docs = FirebaseFirestore.store[path].orEmpty().filter { (_, doc) ->
            filters.all { (field, value) -> doc.get(field) == FirebaseFirestore.gson.toJsonTree(value) }
        }.map { DocumentSnapshot(it.key, it.value) }
        // Documents lacking an ordered field get a null key here and sort first when ascending,
        // while Firestore leaves such documents out of an orderBy query.
        val order = orders.map { (field, direction) ->
            val ascending = compareBy<DocumentSnapshot> { sortKey(it.data.get(field)) }
            if (direction == Direction.ASCENDING) ascending else ascending.reversed()
        }.reduceOrNull { a, b -> a.then(b) }
        return QuerySnapshot(if (order == null) docs else docs.sortedWith(order))
    }

    private fun sortKey(value: JsonElement?): Comparable<*>? = (value as? JsonPrimitive)?.let {
        when {
            it.isNumber -> it.asDouble
            it.isBoolean -> it.asBoolean
            else -> it.asString
        }
    }
}

class CollectionReference internal constructor(db: FirebaseFirestore, path: String) : Query(db, path) {
    fun document(documentPath: String) = DocumentReference(db, "$path/$documentPath")
    fun document() = document(UUID.randomUUID().toString().replace("-", "").take(20))
}

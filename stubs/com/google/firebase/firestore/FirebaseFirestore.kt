// Stand-in for the unserved Firebase Firestore library, written from the app's callers: documents live
// in memory for the process, addressed by path (collection/document/...), and the returned tasks are
// real play-services Tasks.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Timestamp
import java.util.TreeMap

class FirebaseFirestore private constructor() {
    private val store = TreeMap<String, Map<String, Any?>>()

    /**
     * Real Firestore throws IllegalArgumentException when the path does not name a collection; no
     * such check is made here.
     */
    fun collection(collectionPath: String): CollectionReference = CollectionReference(this, collectionPath)

    fun batch(): WriteBatch = WriteBatch(this)

    // Runs the function holding the store, so its reads and writes see no other writer; its writes
    // are applied together when it returns, and none when it throws.
    fun <TResult> runTransaction(updateFunction: Transaction.Function<TResult>): Task<TResult> {
        // Real Firestore runs the function asynchronously, may run it again when the documents it
        // read change, and rejects a read after a write. Here it runs once on the calling thread,
        // and reads may follow writes.
        val source = TaskCompletionSource<TResult>()
        try {
            synchronized(store) {
                val transaction = Transaction(this)
                val result = updateFunction.apply(transaction)
                commit(transaction.writes)
                source.setResult(result)
            }
        } catch (e: Exception) {
            source.setException(e)
        }
        return source.task
    }

    internal fun snapshot(path: String): DocumentSnapshot =
        synchronized(store) { DocumentSnapshot(path.substringAfterLast('/'), store[path]) }

    // Documents directly under the collection, ordered by id.
    internal fun query(collectionPath: String): QuerySnapshot =
        synchronized(store) {
            QuerySnapshot(
                store.subMap("$collectionPath/", "${collectionPath}0")
                    .filterKeys { '/' !in it.substring(collectionPath.length + 1) }
                    .map { (path, data) -> DocumentSnapshot(path.substringAfterLast('/'), data) }
            )
        }

    internal fun write(writes: List<Write>): Task<Void> =
        try {
            commit(writes)
            Tasks.forResult(null)
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    // All writes are worked out first and stored only if every one of them holds.
    private fun commit(writes: List<Write>) = synchronized(store) {
        val staged = LinkedHashMap<String, Map<String, Any?>?>()
        for (write in writes) {
            val old = if (write.path in staged) staged[write.path] else store[write.path]
            staged[write.path] = when (write.kind) {
                Write.Kind.DELETE -> null
                Write.Kind.SET -> merged(emptyMap(), write.data)
                Write.Kind.MERGE -> merged(old.orEmpty(), write.data)
                // Real Firestore fails an update of a missing document with a
                // FirebaseFirestoreException coded NOT_FOUND; here the failure is an
                // IllegalStateException.
                Write.Kind.UPDATE ->
                    merged(old ?: throw IllegalStateException("No document to update: ${write.path}"), write.data)
            }
        }
        staged.forEach { (path, data) -> if (data == null) store.remove(path) else store[path] = data }
    }

    private fun merged(old: Map<String, Any?>, changes: Map<String, Any?>): Map<String, Any?> =
        HashMap(old).apply {
            changes.forEach { (field, value) ->
                if (value is FieldValue) value.applyTo(this, field) else this[field] = value
            }
        }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, private val path: String) {
    fun document(): DocumentReference = document((1..20).map { ID_CHARS.random() }.joinToString(""))

    fun document(documentPath: String): DocumentReference = DocumentReference(db, "$path/$documentPath")

    fun get(): Task<QuerySnapshot> = Tasks.forResult(db.query(path))

    private companion object {
        const val ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, internal val path: String) {
    val id: String get() = path.substringAfterLast('/')

    fun collection(collectionPath: String): CollectionReference = CollectionReference(db, "$path/$collectionPath")

    fun get(): Task<DocumentSnapshot> = Tasks.forResult(db.snapshot(path))

    fun set(data: Map<String, Any?>): Task<Void> = db.write(listOf(Write(path, Write.Kind.SET, data)))

    fun delete(): Task<Void> = db.write(listOf(Write(path, Write.Kind.DELETE, emptyMap())))
}

class DocumentSnapshot internal constructor(val id: String, private val data: Map<String, Any?>?) {
    fun exists(): Boolean = data != null

    fun getString(field: String): String? = data?.get(field) as String?

    // Whole numbers are read as Double too.
    fun getDouble(field: String): Double? = (data?.get(field) as Number?)?.toDouble()

    fun getBoolean(field: String): Boolean? = data?.get(field) as Boolean?

    fun getTimestamp(field: String): Timestamp? = data?.get(field) as Timestamp?
}

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>)

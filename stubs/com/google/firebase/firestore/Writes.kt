// Stand-in for the unserved Firebase Firestore library, written from the app's callers: the write
// forms (batch, transaction, merge and field values) that FirestoreRepository uses.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.firebase.Timestamp

internal class Write(val path: String, val kind: Kind, val data: Map<String, Any?>) {
    enum class Kind { SET, MERGE, UPDATE, DELETE }
}

class SetOptions private constructor() {
    companion object {
        private val MERGE = SetOptions()

        @JvmStatic
        fun merge(): SetOptions = MERGE
    }
}

// Applied when the write is stored.
abstract class FieldValue private constructor() {
    internal abstract fun applyTo(fields: MutableMap<String, Any?>, field: String)

    companion object {
        @JvmStatic
        fun delete(): FieldValue = object : FieldValue() {
            override fun applyTo(fields: MutableMap<String, Any?>, field: String) {
                fields.remove(field)
            }
        }

        // Real Firestore fills this in from the server's clock; here it is the device clock at
        // commit.
        @JvmStatic
        fun serverTimestamp(): FieldValue = object : FieldValue() {
            override fun applyTo(fields: MutableMap<String, Any?>, field: String) {
                fields[field] = Timestamp.now()
            }
        }

        // A missing or non-number field counts as 0.
        @JvmStatic
        fun increment(l: Double): FieldValue = object : FieldValue() {
            override fun applyTo(fields: MutableMap<String, Any?>, field: String) {
                fields[field] = ((fields[field] as? Number)?.toDouble() ?: 0.0) + l
            }
        }
    }
}

class WriteBatch internal constructor(private val db: FirebaseFirestore) {
    private val writes = ArrayList<Write>()

    fun set(documentRef: DocumentReference, data: Map<String, Any?>): WriteBatch =
        apply { writes += Write(documentRef.path, Write.Kind.SET, data) }

    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions): WriteBatch =
        apply { writes += Write(documentRef.path, Write.Kind.MERGE, data) }

    fun delete(documentRef: DocumentReference): WriteBatch =
        apply { writes += Write(documentRef.path, Write.Kind.DELETE, emptyMap()) }

    /**
     * A real WriteBatch throws IllegalStateException when it is committed twice or added to after
     * commit. This one has no such check and sends its whole list again.
     */
    fun commit(): Task<Void> = db.write(writes)
}

class Transaction internal constructor(private val db: FirebaseFirestore) {
    internal val writes = ArrayList<Write>()

    fun interface Function<TResult> {
        fun apply(transaction: Transaction): TResult
    }

    fun get(documentRef: DocumentReference): DocumentSnapshot = db.snapshot(documentRef.path)

    fun set(documentRef: DocumentReference, data: Map<String, Any?>): Transaction =
        apply { writes += Write(documentRef.path, Write.Kind.SET, data) }

    fun set(documentRef: DocumentReference, data: Map<String, Any?>, options: SetOptions): Transaction =
        apply { writes += Write(documentRef.path, Write.Kind.MERGE, data) }

    fun update(documentRef: DocumentReference, field: String, value: Any?): Transaction =
        apply { writes += Write(documentRef.path, Write.Kind.UPDATE, mapOf(field to value)) }

    fun delete(documentRef: DocumentReference): Transaction =
        apply { writes += Write(documentRef.path, Write.Kind.DELETE, emptyMap()) }
}

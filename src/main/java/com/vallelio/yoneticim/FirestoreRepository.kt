/*
 * Stores and reads a building-management organization's records in Cloud Firestore under
 * organizations/{signed-in user's uid}. Each record kind gets its own subcollection, and settings
 * go in a settings subcollection. Each record kind pairs a map builder, which turns a record into
 * document fields, with save, load and delete methods; loaders rebuild records field by field and
 * fill in defaults for missing values. Outcomes reach callers through onSuccess/onError callbacks,
 * and for empty or rejected input these can run before the method returns. Multi-document changes
 * use write batches or transactions so related documents change together, and bulk writes are
 * split into 400-item batches committed one after another.
 */
package com.vallelio.yoneticim

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Holds no state beyond the two SDK singletons. Every path is resolved again on each call, so one
 * instance always works against whichever user is signed in at that moment.
 */
class FirestoreRepository {
    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()

    /**
     * Throws IllegalStateException synchronously when nobody is signed in. Because
     * organizationDocument calls this, the exception leaves the public methods directly rather
     * than reaching their onError callbacks; saveFeedback checks the user itself before getting
     * here.
     */
    private fun currentUserId(): String {
        return auth.currentUser?.uid ?: throw IllegalStateException("Kullanıcı giriş yapmamış.")
    }

    /**
     * Root of all stored data: one organization document per account, keyed by uid, so records
     * written through these paths are never shared between accounts.
     */
    private fun organizationDocument() =
        db.collection("organizations").document(currentUserId())

    /**
     * Field map written with set(), which replaces the whole document, so any field not listed
     * here disappears from an existing apartment on save. The id is stored both as a field and as
     * the document key.
     */
    private fun apartmentData(apartment: ApartmentRecord): Map<String, Any?> =
        hashMapOf(
            "id" to apartment.id,
            "block" to apartment.block,
            "number" to apartment.number,
            "floor" to apartment.floor,
            "type" to apartment.type,
            "ownerName" to apartment.ownerName,
            "ownerPhone" to apartment.ownerPhone,
            "occupantName" to apartment.occupantName,
            "occupantPhone" to apartment.occupantPhone,
            "status" to apartment.status
        )

    /**
     * Writes apartments/{apartment.id}. An existing document with that key is overwritten rather
     * than merged, so the same call both creates and replaces.
     */
    fun saveApartment(
        apartment: ApartmentRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        organizationDocument()
            .collection("apartments")
            .document(apartment.id)
            .set(apartmentData(apartment))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun saveApartments(
        apartments: List<ApartmentRecord>,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // An empty list succeeds immediately, without any network call.
        if (apartments.isEmpty()) {
            onSuccess()
            return
        }
        val ref = organizationDocument().collection("apartments")
        // Firestore caps a write batch at 500 operations, and 400 per chunk stays below that. For
        // example, 950 apartments become chunks of 400, 400 and 150.
        val chunks = apartments.chunked(400)
        // Commits chunk index and starts the next chunk only from its success callback, so chunks
        // are written strictly in order and onSuccess fires once, after the last. A failure calls
        // onError and stops the chain, but chunks already committed stay written.
        fun commit(index: Int) {
            if (index >= chunks.size) {
                onSuccess()
                return
            }
            val batch = db.batch()
            chunks[index].forEach { apartment ->
                batch.set(ref.document(apartment.id), apartmentData(apartment))
            }
            batch.commit()
                .addOnSuccessListener { commit(index + 1) }
                .addOnFailureListener { onError(it) }
        }
        commit(0)
    }

    fun loadApartments(
        onSuccess: (List<ApartmentRecord>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Reads the whole apartments subcollection in one query, and every document yields a
        // record. Missing string fields become empty strings, and a missing id field falls back to
        // the document key.
        organizationDocument()
            .collection("apartments")
            .get()
            .addOnSuccessListener { snapshot ->
                val apartments = snapshot.documents.map { doc ->
                    ApartmentRecord(
                        id = doc.getString("id") ?: doc.id,
                        block = doc.getString("block").orEmpty(),
                        number = doc.getString("number").orEmpty(),
                        floor = doc.getString("floor").orEmpty(),
                        type = doc.getString("type").orEmpty(),
                        ownerName = doc.getString("ownerName").orEmpty(),
                        ownerPhone = doc.getString("ownerPhone").orEmpty(),
                        occupantName = doc.getString("occupantName").orEmpty(),
                        occupantPhone = doc.getString("occupantPhone").orEmpty(),
                        status = doc.getString("status").orEmpty()
                    )
                }
                onSuccess(apartments)
            }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Identical to saveApartment: set() overwrites the document, so there is no separate update
     * path.
     */
    fun updateApartment(
        apartment: ApartmentRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        saveApartment(apartment, onSuccess, onError)
    }

    /**
     * Deletes only this apartment's document. Dues, payments or receivables holding the same
     * apartment id are not touched here.
     */
    fun deleteApartment(
        apartment: ApartmentRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        organizationDocument()
            .collection("apartments")
            .document(apartment.id)
            .delete()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Serializes a due. The document key is not stored as a field; dueDocumentId rebuilds it from
     * apartmentId, year and month.
     */
    private fun dueData(due: DueRecord): Map<String, Any?> =
        hashMapOf(
            "apartmentId" to due.apartmentId,
            "month" to due.month,
            "year" to due.year,
            "amount" to due.amount,
            "dueDay" to due.dueDay,
            "note" to due.note,
            "paidAmount" to due.paidAmount
        )

    /**
     * Gives one due per apartment per period. Apartment "A1", year "y1" and month "m1" map to
     * "A1_y1_m1", so saving another due for the same apartment and period replaces the earlier
     * one. The delete and payment methods find a due by this key instead of querying.
     */
    private fun dueDocumentId(due: DueRecord) = "${due.apartmentId}_${due.year}_${due.month}"

    /**
     * Indexes snapshots by document key so each selected record can be matched to its current
     * server copy. Keys are unique within a collection, so no entry is lost.
     */
    private fun documentsById(documents: List<DocumentSnapshot>) =
        documents.associateBy { it.id }

    fun saveDues(
        dues: List<DueRecord>,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        if (dues.isEmpty()) {
            onSuccess()
            return
        }
        val ref = organizationDocument().collection("dues")
        // Same 400-item chunking and in-order commit chain as saveApartments. Dues are keyed by
        // dueDocumentId, so a repeated period overwrites rather than duplicates.
        val chunks = dues.chunked(400)
        fun commit(index: Int) {
            if (index >= chunks.size) {
                onSuccess()
                return
            }
            val batch = db.batch()
            chunks[index].forEach { due ->
                batch.set(ref.document(dueDocumentId(due)), dueData(due))
            }
            batch.commit()
                .addOnSuccessListener { commit(index + 1) }
                .addOnFailureListener { onError(it) }
        }
        commit(0)
    }

    /**
     * Deletes dues only after three checks, each of which ends the call through onError if it
     * fails. First, no passed record may have paidAmount above zero. Second, no duePayments
     * document may point at a selected apartment/month/year; cancelled payments count too, since
     * isCancelled is not read. Third, every selected due must still exist on the server with
     * paidAmount at or below zero. Only then are the dues deleted in 400-item batches.
     */
    fun deleteUnpaidDues(
        dues: List<DueRecord>,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        if (dues.isEmpty()) {
            onSuccess()
            return
        }

        // Checks the caller's copies before any read, so a single due with paidAmount 0.01 rejects
        // the whole selection.
        if (dues.any { it.paidAmount > 0.0 }) {
            onError(IllegalStateException("Ödenmiş aidatlar silinemez."))
            return
        }

        val organization = organizationDocument()
        // The key order is (apartmentId, month, year), matching the (apartmentId, dueMonth,
        // dueYear) triple built from each payment below. Changing one order without the other
        // would stop any payment from matching.
        val selectedKeys = dues
            .map { Triple(it.apartmentId, it.month, it.year) }
            .toSet()

        // Loads every payment of the organization and filters in memory, so the cost grows with
        // the size of duePayments rather than with the selection.
        organization.collection("duePayments")
            .get()
            .addOnSuccessListener { paymentSnapshot ->
                val hasPayment = paymentSnapshot.documents.any { doc ->
                    Triple(
                        doc.getString("apartmentId"),
                        doc.getString("dueMonth"),
                        doc.getString("dueYear")
                    ) in selectedKeys
                }
                if (hasPayment) {
                    onError(IllegalStateException("Seçilen aidatlardan birinin ödeme geçmişi var."))
                    return@addOnSuccessListener
                }

                organization.collection("dues")
                    .get()
                    .addOnSuccessListener { dueSnapshot ->
                        val documentsById = documentsById(dueSnapshot.documents)
                        // Re-reads the dues so that a selection made from stale data is refused. A
                        // due deleted in the meantime (document == null) fails this check, and so
                        // does one paid since loading. A missing paidAmount field counts as 0.0.
                        val currentDuesAreUnpaid = dues.all { due ->
                            val document = documentsById[dueDocumentId(due)]
                            document != null && (document.getDouble("paidAmount") ?: 0.0) <= 0.0
                        }
                        if (!currentDuesAreUnpaid) {
                            onError(IllegalStateException("Aidatlar değişmiş; ekranı yenileyip tekrar deneyin."))
                            return@addOnSuccessListener
                        }

                        // Chunks commit in order, as in saveDues. If a later chunk fails, the dues
                        // in earlier chunks are already deleted.
                        val chunks = dues.chunked(400)
                        fun commitDelete(index: Int) {
                            // index only ever grows by one, starting from 0, so reaching
                            // chunks.size exactly ends the recursion.
                            if (index == chunks.size) {
                                onSuccess()
                                return
                            }
                            val batch = db.batch()
                            chunks[index].forEach { due ->
                                batch.delete(organization.collection("dues").document(dueDocumentId(due)))
                            }
                            batch.commit()
                                .addOnSuccessListener { commitDelete(index + 1) }
                                .addOnFailureListener { onError(it) }
                        }
                        commitDelete(0)
                    }
                    .addOnFailureListener { onError(it) }
            }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Deletes a mixed selection of dues and manual receivables in a single batch, so either every
     * selected document is removed or none is. Dues get the same three checks as in
     * deleteUnpaidDues. Manual receivables are checked only for a current server paidAmount at or
     * below zero, with no payment-history lookup.
     */
    fun deleteSelectedReceivables(
        dues: List<DueRecord>,
        manualReceivables: List<ManualReceivableRecord>,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        if (dues.isEmpty() && manualReceivables.isEmpty()) {
            onSuccess()
            return
        }
        // The 400 cap keeps both kinds inside one batch, which is what makes the deletion
        // all-or-nothing. For example, 250 dues plus 151 receivables is rejected before any read.
        if (dues.size + manualReceivables.size > 400) {
            onError(IllegalArgumentException("Tek seferde en fazla 400 kayıt seçin."))
            return
        }
        if (dues.any { it.paidAmount > 0.0 } || manualReceivables.any { it.paidAmount > 0.0 }) {
            onError(IllegalStateException("Tahsilatı olan kayıtlar silinemez."))
            return
        }

        val organization = organizationDocument()
        // Here the key order is (apartmentId, year, month), and the payment triple below uses
        // (apartmentId, dueYear, dueMonth), so the two still line up.
        val selectedKeys = dues.map { Triple(it.apartmentId, it.year, it.month) }.toSet()
        organization.collection("duePayments").get()
            .addOnSuccessListener { payments ->
                if (
                    payments.documents.any { payment ->
                        Triple(
                            payment.getString("apartmentId"),
                            payment.getString("dueYear"),
                            payment.getString("dueMonth")
                        ) in selectedKeys
                    }
                ) {
                    onError(IllegalStateException("Seçilen aidatlardan birinin ödeme geçmişi var."))
                    return@addOnSuccessListener
                }
                organization.collection("dues").get()
                    .addOnSuccessListener { dueSnapshot ->
                        val dueById = documentsById(dueSnapshot.documents)
                        // A due missing on the server, or paid since it was loaded, fails the
                        // check; a missing paidAmount reads as 0.0.
                        val duesUnchanged = dues.all { due ->
                            val document = dueById[dueDocumentId(due)]
                            document != null && (document.getDouble("paidAmount") ?: 0.0) <= 0.0
                        }
                        if (!duesUnchanged) {
                            onError(IllegalStateException("Aidat kayıtları değişmiş. Ekranı yenileyin."))
                            return@addOnSuccessListener
                        }
                        organization.collection("manualReceivables").get()
                            .addOnSuccessListener { manualSnapshot ->
                                val manualById = documentsById(manualSnapshot.documents)
                                // Receivables are matched by record id, the same value used as
                                // their document key when saved.
                                val manualUnchanged = manualReceivables.all { record ->
                                    val document = manualById[record.id]
                                    document != null && (document.getDouble("paidAmount") ?: 0.0) <= 0.0
                                }
                                if (!manualUnchanged) {
                                    onError(IllegalStateException("Manuel alacak kayıtları değişmiş. Ekranı yenileyin."))
                                    return@addOnSuccessListener
                                }
                                // Built only after all three reads pass. Deletes for both
                                // collections share this one batch, so a commit failure leaves
                                // every document in place.
                                val batch = db.batch()
                                dues.forEach { due ->
                                    batch.delete(organization.collection("dues").document(dueDocumentId(due)))
                                }
                                manualReceivables.forEach { record ->
                                    batch.delete(organization.collection("manualReceivables").document(record.id))
                                }
                                batch.commit()
                                    .addOnSuccessListener { onSuccess() }
                                    .addOnFailureListener { onError(it) }
                            }
                            .addOnFailureListener { onError(it) }
                    }
                    .addOnFailureListener { onError(it) }
            }
            .addOnFailureListener { onError(it) }
    }

    fun loadDues(
        onSuccess: (List<DueRecord>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Documents missing apartmentId, month or year are skipped, because those three make up
        // the due's key. amount and paidAmount default to 0.0, dueDay to "15" and note to empty.
        organizationDocument()
            .collection("dues")
            .get()
            .addOnSuccessListener { snapshot ->
                val dues = snapshot.documents.mapNotNull { doc ->
                    val apartmentId = doc.getString("apartmentId") ?: return@mapNotNull null
                    val month = doc.getString("month") ?: return@mapNotNull null
                    val year = doc.getString("year") ?: return@mapNotNull null
                    DueRecord(
                        apartmentId = apartmentId,
                        month = month,
                        year = year,
                        amount = doc.getDouble("amount") ?: 0.0,
                        dueDay = doc.getString("dueDay") ?: "15",
                        note = doc.getString("note").orEmpty(),
                        paidAmount = doc.getDouble("paidAmount") ?: 0.0
                    )
                }
                onSuccess(dues)
            }
            .addOnFailureListener { onError(it) }
    }

    /**
     * A payment stores both the period it pays (dueMonth, dueYear) and its own date (day, month,
     * year); the delete methods compare the first pair against dues. isCancelled is stored as a
     * field, so a cancelled payment stays in the collection.
     */
    private fun paymentData(payment: DuePaymentRecord): Map<String, Any?> =
        hashMapOf(
            "id" to payment.id,
            "apartmentId" to payment.apartmentId,
            "dueMonth" to payment.dueMonth,
            "dueYear" to payment.dueYear,
            "amount" to payment.amount,
            "day" to payment.day,
            "month" to payment.month,
            "year" to payment.year,
            "paymentType" to payment.paymentType,
            "note" to payment.note,
            "isCancelled" to payment.isCancelled
        )

    /**
     * Internal rather than private, so other code in the module can build the same income map.
     * relatedPaymentId is the link that cancelManualCollectionBundle checks against its "manual_"
     * prefix.
     */
    internal fun incomeData(income: IncomeRecord): Map<String, Any?> =
        hashMapOf(
            "id" to income.id,
            "category" to income.category,
            "amount" to income.amount,
            "day" to income.day,
            "month" to income.month,
            "year" to income.year,
            "paymentType" to income.paymentType,
            "description" to income.description,
            "relatedPaymentId" to income.relatedPaymentId
        )

    /**
     * Derives the income key from the payment id: payment "p7" gets income "payment_p7".
     * cancelPaymentBundle recomputes the same key to delete that income without looking it up.
     */
    private fun paymentIncomeDocumentId(paymentId: String) = "payment_$paymentId"

    /**
     * Writes a payment, the due it applies to and the matching income in one batch, so the three
     * documents change together or not at all. The due is overwritten in full from updatedDue, so
     * its paidAmount becomes whatever the caller computed, with no server copy read or compared.
     * The income is stored under paymentIncomeDocumentId(payment.id), not under income.id.
     */
    fun savePaymentBundle(
        payment: DuePaymentRecord,
        updatedDue: DueRecord,
        income: IncomeRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        val batch = db.batch()
        batch.set(
            organizationDocument().collection("duePayments").document(payment.id),
            paymentData(payment)
        )
        batch.set(
            organizationDocument()
                .collection("dues")
                .document(dueDocumentId(updatedDue)),
            dueData(updatedDue)
        )
        batch.set(
            organizationDocument().collection("incomes").document(paymentIncomeDocumentId(payment.id)),
            incomeData(income)
        )

        batch.commit()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Reverses savePaymentBundle in one batch. The payment document is overwritten with the
     * cancelled copy rather than deleted, the due is overwritten from updatedDue, and the income
     * keyed payment_{id} is deleted. A batch delete of a missing document does not fail, so the
     * commit succeeds even when that income is absent.
     */
    fun cancelPaymentBundle(
        cancelledPayment: DuePaymentRecord,
        updatedDue: DueRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        val batch = db.batch()
        batch.set(
            organizationDocument()
                .collection("duePayments")
                .document(cancelledPayment.id),
            paymentData(cancelledPayment)
        )
        batch.set(
            organizationDocument()
                .collection("dues")
                .document(dueDocumentId(updatedDue)),
            dueData(updatedDue)
        )
        batch.delete(
            organizationDocument()
                .collection("incomes")
                .document(paymentIncomeDocumentId(cancelledPayment.id))
        )

        batch.commit()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun loadDuePayments(
        onSuccess: (List<DuePaymentRecord>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Payments missing apartmentId, dueMonth or dueYear are dropped because they cannot be
        // tied to a due. isCancelled defaults to false.
        organizationDocument()
            .collection("duePayments")
            .get()
            .addOnSuccessListener { snapshot ->
                val payments = snapshot.documents.mapNotNull { doc ->
                    val apartmentId = doc.getString("apartmentId") ?: return@mapNotNull null
                    val dueMonth = doc.getString("dueMonth") ?: return@mapNotNull null
                    val dueYear = doc.getString("dueYear") ?: return@mapNotNull null
                    DuePaymentRecord(
                        id = doc.getString("id") ?: doc.id,
                        apartmentId = apartmentId,
                        dueMonth = dueMonth,
                        dueYear = dueYear,
                        amount = doc.getDouble("amount") ?: 0.0,
                        day = doc.getString("day").orEmpty(),
                        month = doc.getString("month").orEmpty(),
                        year = doc.getString("year").orEmpty(),
                        paymentType = doc.getString("paymentType").orEmpty(),
                        note = doc.getString("note").orEmpty(),
                        isCancelled = doc.getBoolean("isCancelled") ?: false
                    )
                }
                onSuccess(payments)
            }
            .addOnFailureListener { onError(it) }
    }

    fun saveIncome(
        income: IncomeRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Creates or replaces incomes/{income.id} with the fields from incomeData.
        organizationDocument()
            .collection("incomes")
            .document(income.id)
            .set(incomeData(income))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun updateIncome(
        income: IncomeRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Same as saveIncome, because set() overwrites.
        saveIncome(income, onSuccess, onError)
    }

    fun deleteIncome(
        income: IncomeRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Deletes incomes/{income.id} only; no payment or receivable is adjusted.
        organizationDocument()
            .collection("incomes")
            .document(income.id)
            .delete()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun loadIncomes(
        onSuccess: (List<IncomeRecord>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Every document yields a record. Missing strings become empty strings and a missing
        // amount becomes 0.0.
        organizationDocument()
            .collection("incomes")
            .get()
            .addOnSuccessListener { snapshot ->
                val incomes = snapshot.documents.map { doc ->
                    IncomeRecord(
                        id = doc.getString("id") ?: doc.id,
                        category = doc.getString("category").orEmpty(),
                        amount = doc.getDouble("amount") ?: 0.0,
                        day = doc.getString("day").orEmpty(),
                        month = doc.getString("month").orEmpty(),
                        year = doc.getString("year").orEmpty(),
                        paymentType = doc.getString("paymentType").orEmpty(),
                        description = doc.getString("description").orEmpty(),
                        relatedPaymentId = doc.getString("relatedPaymentId").orEmpty()
                    )
                }
                onSuccess(incomes)
            }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Expense fields written with set(), replacing the whole document. The id is also kept as a
     * field so loaders prefer it over the document key.
     */
    private fun expenseData(expense: ExpenseRecord): Map<String, Any?> =
        hashMapOf(
            "id" to expense.id,
            "category" to expense.category,
            "amount" to expense.amount,
            "day" to expense.day,
            "month" to expense.month,
            "year" to expense.year,
            "paymentType" to expense.paymentType,
            "description" to expense.description
        )

    fun saveExpense(
        expense: ExpenseRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Creates or replaces expenses/{expense.id}.
        organizationDocument()
            .collection("expenses")
            .document(expense.id)
            .set(expenseData(expense))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun updateExpense(
        expense: ExpenseRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        saveExpense(expense, onSuccess, onError)
    }

    fun deleteExpense(
        expense: ExpenseRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Deletes only the expense document. A debt that markDebtPaidBundle linked to it keeps its
        // isPaid value.
        organizationDocument()
            .collection("expenses")
            .document(expense.id)
            .delete()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun loadExpenses(
        onSuccess: (List<ExpenseRecord>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Every document yields a record, with the same empty-string and 0.0 defaults as the other
        // loaders.
        organizationDocument()
            .collection("expenses")
            .get()
            .addOnSuccessListener { snapshot ->
                val expenses = snapshot.documents.map { doc ->
                    ExpenseRecord(
                        id = doc.getString("id") ?: doc.id,
                        category = doc.getString("category").orEmpty(),
                        amount = doc.getDouble("amount") ?: 0.0,
                        day = doc.getString("day").orEmpty(),
                        month = doc.getString("month").orEmpty(),
                        year = doc.getString("year").orEmpty(),
                        paymentType = doc.getString("paymentType").orEmpty(),
                        description = doc.getString("description").orEmpty()
                    )
                }
                onSuccess(expenses)
            }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Internal like incomeData. The stored paidAmount is the value the delete checks and both
     * collection transactions read back from the server.
     */
    internal fun manualReceivableData(receivable: ManualReceivableRecord): Map<String, Any?> =
        hashMapOf(
            "id" to receivable.id,
            "sourceType" to receivable.sourceType,
            "sourceName" to receivable.sourceName,
            "apartmentId" to receivable.apartmentId,
            "category" to receivable.category,
            "amount" to receivable.amount,
            "day" to receivable.day,
            "month" to receivable.month,
            "year" to receivable.year,
            "note" to receivable.note,
            "paidAmount" to receivable.paidAmount
        )

    // The record a receivable document holds, or null when the document does not exist.
    private fun DocumentSnapshot.toManualReceivableRecord(): ManualReceivableRecord? =
        if (!exists()) null else ManualReceivableRecord(
            id = getString("id") ?: id,
            sourceType = getString("sourceType").orEmpty(),
            sourceName = getString("sourceName").orEmpty(),
            apartmentId = getString("apartmentId").orEmpty(),
            category = getString("category").orEmpty(),
            amount = getDouble("amount") ?: 0.0,
            day = getString("day").orEmpty(),
            month = getString("month").orEmpty(),
            year = getString("year").orEmpty(),
            note = getString("note").orEmpty(),
            paidAmount = getDouble("paidAmount") ?: 0.0
        )

    /**
     * Records a partial or full collection against a manual receivable. The caller passes the
     * receivable as read (original), the receivable as it is to become (updated), and the income
     * for the collected amount. Input checks run first; then a transaction compares the live
     * receivable with original and writes the receivable and the income together.
     */
    fun saveManualCollectionBundle(
        original: ManualReceivableRecord,
        updated: ManualReceivableRecord,
        income: IncomeRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // The 0.000001 tolerance absorbs floating-point error. Example: original paid 100, updated
        // paid 150 of amount 200, income 50 passes. An income of 40 fails the last test because
        // 150 − 100 − 40 = 10, and an updated paid of 210 fails because it exceeds the amount of
        // 200.
        if (
            original.id != updated.id ||
            income.amount <= 0.0 || !income.amount.isFinite() ||
            updated.paidAmount > updated.amount + 0.000001 ||
            updated.paidAmount < original.paidAmount ||
            abs(updated.paidAmount - original.paidAmount - income.amount) > 0.000001
        ) {
            onError(IllegalArgumentException("Tahsilat tutarı geçersiz."))
            return
        }

        val organization = organizationDocument()
        val receivableRef = organization.collection("manualReceivables").document(original.id)
        val incomeRef = organization.collection("incomes").document(income.id)
        // A Firestore transaction does all its reads before its writes and reruns the block if a
        // read document changes before commit. An exception thrown inside aborts the transaction
        // without writing and reaches the failure listener.
        db.runTransaction { transaction ->
            if (transaction.get(incomeRef).exists()) {
                throw IllegalStateException("Bu tahsilat daha önce kaydedilmiş.")
            }
            // Compares the live receivable with the caller's original. If it was deleted, or its
            // paidAmount, category or amount has changed since it was read, the write is refused,
            // so two overlapping collections cannot overwrite each other's paidAmount. paidAmount
            // is compared within the tolerance, while amount must match exactly.
            val currentReceivable = transaction.get(receivableRef).toManualReceivableRecord()
            if (
                currentReceivable == null ||
                abs(currentReceivable.paidAmount - original.paidAmount) > 0.000001 ||
                currentReceivable.category != original.category ||
                currentReceivable.amount != original.amount
            ) {
                throw IllegalStateException("Alacak kaydı değişmiş. Tekrar deneyin.")
            }
            // updated is written with set(), replacing the whole receivable document.
            transaction.set(receivableRef, manualReceivableData(updated))
            transaction.set(incomeRef, incomeData(income))
        }
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Undoes a manual collection atomically in a transaction: it resets the receivable's
     * paidAmount to 0.0 and deletes the income.
     */
    fun cancelManualCollectionBundle(
        receivableId: String,
        expectedPaidAmount: Double,
        income: IncomeRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // The income must link to this receivable: its relatedPaymentId must equal "manual_R1" or
        // start with "manual_R1_" for receivable id R1. "manual_R10" is rejected for R1 because it
        // neither matches exactly nor has an underscore right after the id.
        if (
            income.amount <= 0.0 || !income.amount.isFinite() ||
            (
                income.relatedPaymentId != "manual_$receivableId" &&
                    !income.relatedPaymentId.startsWith("manual_${receivableId}_")
            )
        ) {
            onError(IllegalArgumentException("Tahsilat bağlantısı geçersiz."))
            return
        }

        val organization = organizationDocument()
        val receivableRef = organization.collection("manualReceivables").document(receivableId)
        val incomeRef = organization.collection("incomes").document(income.id)
        db.runTransaction { transaction ->
            val currentReceivable = transaction.get(receivableRef).toManualReceivableRecord()
            // Only a receivable whose whole paidAmount equals this one income can be cancelled.
            // Paid 80 with income 80 passes; paid 120 with income 80 is refused, because resetting
            // to 0.0 would also erase the other 40. The live value must also still match
            // expectedPaidAmount from the caller.
            if (
                currentReceivable == null ||
                abs(currentReceivable.paidAmount - expectedPaidAmount) > 0.000001 ||
                abs(currentReceivable.paidAmount - income.amount) > 0.000001
            ) {
                throw IllegalStateException("Alacak kaydı değişmiş. Tahsilatı iptal edin.")
            }
            // A merge set changes only the listed fields. paidAmount becomes 0.0, paidDay,
            // paidMonth, paidYear and paymentType are removed, updatedAt gets the server time, and
            // every other field is kept.
            transaction.set(
                receivableRef,
                mapOf(
                    "paidAmount" to 0.0,
                    "paidDay" to FieldValue.delete(),
                    "paidMonth" to FieldValue.delete(),
                    "paidYear" to FieldValue.delete(),
                    "paymentType" to FieldValue.delete(),
                    "updatedAt" to FieldValue.serverTimestamp()
                ),
                SetOptions.merge()
            )
            // Deletes the income by income.id, not by a derived key as cancelPaymentBundle does.
            transaction.delete(incomeRef)
        }
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun saveManualReceivable(
        receivable: ManualReceivableRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Creates or replaces manualReceivables/{receivable.id} with set(). Fields outside
        // manualReceivableData, such as those removed in cancelManualCollectionBundle, do not
        // survive this write.
        organizationDocument()
            .collection("manualReceivables")
            .document(receivable.id)
            .set(manualReceivableData(receivable))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun saveManualReceivables(
        receivables: List<ManualReceivableRecord>,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        if (receivables.isEmpty()) {
            onSuccess()
            return
        }

        val ref = organizationDocument().collection("manualReceivables")
        // Same 400-item chunking and in-order commit chain as saveApartments; a failure leaves
        // earlier chunks written.
        val chunks = receivables.chunked(400)

        fun commit(index: Int) {
            if (index >= chunks.size) {
                onSuccess()
                return
            }
            val batch = db.batch()
            chunks[index].forEach { receivable ->
                batch.set(ref.document(receivable.id), manualReceivableData(receivable))
            }
            batch.commit()
                .addOnSuccessListener { commit(index + 1) }
                .addOnFailureListener { onError(it) }
        }

        commit(0)
    }

    fun updateManualReceivable(
        receivable: ManualReceivableRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Same as saveManualReceivable, because set() overwrites.
        saveManualReceivable(receivable, onSuccess, onError)
    }

    fun deleteManualReceivable(
        receivable: ManualReceivableRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Deletes the document without checking paidAmount; the guarded path is
        // deleteSelectedReceivables.
        organizationDocument()
            .collection("manualReceivables")
            .document(receivable.id)
            .delete()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun loadManualReceivables(
        onSuccess: (List<ManualReceivableRecord>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        organizationDocument()
            .collection("manualReceivables")
            .get()
            .addOnSuccessListener { snapshot ->
                val receivables = snapshot.documents.mapNotNull { it.toManualReceivableRecord() }
                onSuccess(receivables)
            }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Debt fields written with set(); isPaid is the flag that markDebtPaidBundle writes.
     */
    private fun debtData(debt: DebtRecord): Map<String, Any?> =
        hashMapOf(
            "id" to debt.id,
            "title" to debt.title,
            "category" to debt.category,
            "amount" to debt.amount,
            "day" to debt.day,
            "month" to debt.month,
            "year" to debt.year,
            "note" to debt.note,
            "isPaid" to debt.isPaid
        )

    fun saveDebt(
        debt: DebtRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Creates or replaces debts/{debt.id}.
        organizationDocument()
            .collection("debts")
            .document(debt.id)
            .set(debtData(debt))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun updateDebt(
        debt: DebtRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Same as saveDebt, because set() overwrites.
        saveDebt(debt, onSuccess, onError)
    }

    fun deleteDebt(
        debt: DebtRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Deletes only the debt; any expense recorded for it stays.
        organizationDocument()
            .collection("debts")
            .document(debt.id)
            .delete()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun markDebtPaidBundle(
        paidDebt: DebtRecord,
        expense: ExpenseRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Marks a debt paid and records the expense that paid it, both in one batch. paidDebt is
        // written in full, so isPaid is whatever the caller set.
        val batch = db.batch()
        batch.set(
            organizationDocument().collection("debts").document(paidDebt.id),
            debtData(paidDebt)
        )
        batch.set(
            organizationDocument().collection("expenses").document(expense.id),
            expenseData(expense)
        )
        batch.commit()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun loadDebts(
        onSuccess: (List<DebtRecord>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // isPaid defaults to false, and the other fields use the usual empty-string and 0.0
        // defaults.
        organizationDocument()
            .collection("debts")
            .get()
            .addOnSuccessListener { snapshot ->
                val debts = snapshot.documents.map { doc ->
                    DebtRecord(
                        id = doc.getString("id") ?: doc.id,
                        title = doc.getString("title").orEmpty(),
                        category = doc.getString("category").orEmpty(),
                        amount = doc.getDouble("amount") ?: 0.0,
                        day = doc.getString("day").orEmpty(),
                        month = doc.getString("month").orEmpty(),
                        year = doc.getString("year").orEmpty(),
                        note = doc.getString("note").orEmpty(),
                        isPaid = doc.getBoolean("isPaid") ?: false
                    )
                }
                onSuccess(debts)
            }
            .addOnFailureListener { onError(it) }
    }

    fun saveOpeningBalances(
        cashOpening: Double,
        bankOpening: Double,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Replaces settings/openingBalances with just these two numbers.
        val data = hashMapOf(
            "cashOpening" to cashOpening,
            "bankOpening" to bankOpening
        )

        organizationDocument()
            .collection("settings")
            .document("openingBalances")
            .set(data)
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun loadOpeningBalances(
        onSuccess: (Double, Double) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // A missing document or field reads as 0.0, so an organization that never saved balances
        // gets (0.0, 0.0).
        organizationDocument()
            .collection("settings")
            .document("openingBalances")
            .get()
            .addOnSuccessListener { snapshot ->
                val cashOpening = snapshot.getDouble("cashOpening") ?: 0.0
                val bankOpening = snapshot.getDouble("bankOpening") ?: 0.0
                onSuccess(cashOpening, bankOpening)
            }
            .addOnFailureListener { onError(it) }
    }

    fun loadBalanceAdjustments(
        onSuccess: (Double, Double) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Reads the running totals kept by saveBalanceAdjustment; absent values count as 0.0.
        organizationDocument()
            .collection("settings")
            .document("balanceAdjustments")
            .get()
            .addOnSuccessListener { snapshot ->
                val cashAdjustment = snapshot.getDouble("cashAdjustment") ?: 0.0
                val bankAdjustment = snapshot.getDouble("bankAdjustment") ?: 0.0
                onSuccess(cashAdjustment, bankAdjustment)
            }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Shifts one account's running total and logs the change, both in one batch. oldBalance and
     * newBalance are only stored in the history entry; the total itself moves by difference alone.
     */
    fun saveBalanceAdjustment(
        account: String,
        difference: Double,
        note: String,
        oldBalance: Double,
        newBalance: Double,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Only these two account names are accepted; any other value fails before any write.
        if (account != "Nakit" && account != "Banka") {
            onError(IllegalArgumentException("Geçersiz hesap."))
            return
        }
        // NaN or infinite differences are refused here, before they can be passed to
        // FieldValue.increment.
        if (!difference.isFinite()) {
            onError(IllegalArgumentException("Geçersiz tutar."))
            return
        }

        val organization = organizationDocument()
        // document() with no argument makes a new random key, so each adjustment adds its own
        // history entry.
        val historyRef = organization.collection("balanceAdjustmentHistory").document()
        val adjustmentsRef = organization.collection("settings").document("balanceAdjustments")
        // "Nakit" maps to cashAdjustment and "Banka" to bankAdjustment.
        val field = if (account == "Nakit") "cashAdjustment" else "bankAdjustment"

        val batch = db.batch()
        // The server applies increment to the current stored value, so two adjustments committed
        // close together both count. Merge creates the settings document when it is missing and
        // leaves the other account's field untouched. Example: cashAdjustment 50 with a difference
        // of -20 becomes 30.
        batch.set(adjustmentsRef, mapOf(field to FieldValue.increment(difference)), SetOptions.merge())
        batch.set(
            historyRef,
            mapOf(
                "account" to account,
                "difference" to difference,
                "note" to note,
                "oldBalance" to oldBalance,
                "newBalance" to newBalance,
                "createdAt" to FieldValue.serverTimestamp()
            )
        )
        batch.commit()
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun loadBalanceAdjustmentHistory(
        onSuccess: (List<BalanceAdjustmentEntry>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Returns entries newest first, with dates already formatted as text.
        organizationDocument()
            .collection("balanceAdjustmentHistory")
            .get()
            .addOnSuccessListener { snapshot ->
                val formatter = SimpleDateFormat("dd.MM.yyyy HH:mm", Locale("tr", "TR"))
                // Sorting happens in memory on createdAt. A missing timestamp is null, which sorts
                // below every real timestamp and so ends up last in descending order, labelled
                // "Tarih yok".
                val history = snapshot.documents
                    .sortedByDescending { it.getTimestamp("createdAt") }
                    .map { doc ->
                        BalanceAdjustmentEntry(
                            account = doc.getString("account").orEmpty(),
                            difference = doc.getDouble("difference") ?: 0.0,
                            note = doc.getString("note").orEmpty(),
                            createdAt = doc.getTimestamp("createdAt")?.toDate()?.let(formatter::format) ?: "Tarih yok",
                            oldBalance = doc.getDouble("oldBalance"),
                            newBalance = doc.getDouble("newBalance")
                        )
                    }
                onSuccess(history)
            }
            .addOnFailureListener { onError(it) }
    }

    /**
     * Contact fields written with set(); the id is stored alongside the document key.
     */
    private fun emergencyContactData(contact: EmergencyContactRecord): Map<String, Any?> =
        hashMapOf(
            "id" to contact.id,
            "category" to contact.category,
            "icon" to contact.icon,
            "name" to contact.name,
            "phone" to contact.phone
        )

    fun saveEmergencyContact(
        contact: EmergencyContactRecord,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Creates or replaces emergencyContacts/{contact.id}.
        organizationDocument()
            .collection("emergencyContacts")
            .document(contact.id)
            .set(emergencyContactData(contact))
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }

    fun loadEmergencyContacts(
        onSuccess: (List<EmergencyContactRecord>) -> Unit,
        onError: (Exception) -> Unit
    ) {
        organizationDocument()
            .collection("emergencyContacts")
            .get()
            .addOnSuccessListener { snapshot ->
                val contacts = snapshot.documents.mapNotNull { doc ->
                    EmergencyContactRecord(
                        id = doc.getString("id") ?: doc.id,
                        category = doc.getString("category") ?: return@mapNotNull null,
                        icon = doc.getString("icon") ?: "☎",
                        name = doc.getString("name").orEmpty(),
                        phone = doc.getString("phone").orEmpty()
                    )
                }
                onSuccess(contacts)
            }
            .addOnFailureListener { onError(it) }
    }

    fun saveFeedback(
        type: String,
        message: String,
        onSuccess: () -> Unit,
        onError: (Exception) -> Unit
    ) {
        // Checks the user here so that a signed-out call goes to onError instead of throwing from
        // organizationDocument.
        val user = auth.currentUser
        if (user == null) {
            onError(IllegalStateException("Kullanıcı giriş yapmamış."))
            return
        }

        val ref = organizationDocument().collection("feedback").document()
        // The message is trimmed of surrounding whitespace before storage, and createdAt is set by
        // the server, not by the device clock.
        ref.set(
            hashMapOf(
                "id" to ref.id,
                "type" to type,
                "message" to message.trim(),
                "email" to (user.email ?: ""),
                "userId" to user.uid,
                "createdAt" to FieldValue.serverTimestamp()
            )
        )
            .addOnSuccessListener { onSuccess() }
            .addOnFailureListener { onError(it) }
    }
}

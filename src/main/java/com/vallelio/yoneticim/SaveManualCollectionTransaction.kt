/*
 * Saves an edited manual receivable together with its new income record in one Firestore
 * transaction. It writes only if the stored paidAmount and amount still equal the values in
 * original. A missing receivable or a mismatch throws and aborts the transaction with nothing
 * written.
 */
package com.vallelio.yoneticim

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Transaction

internal class SaveManualCollectionTransaction(
    private val receivableRef: DocumentReference,
    private val original: ManualReceivableRecord,
    private val repository: FirestoreRepository,
    private val updated: ManualReceivableRecord,
    private val incomeRef: DocumentReference,
    private val income: IncomeRecord
) : Transaction.Function<Void?> {
    override fun apply(transaction: Transaction): Void? {
        val snapshot = transaction.get(receivableRef)
        if (!snapshot.exists()) throw IllegalStateException("Alacak kaydı bulunamadı.")

        val currentPaid = snapshot.getDouble("paidAmount") ?: 0.0
        val currentAmount = snapshot.getDouble("amount") ?: 0.0

        // Values within 0.000001 count as equal, so rounding noise such as 100.0 against
        // 100.0000001 still matches.
        val paidMatches = !(kotlin.math.abs(currentPaid - original.paidAmount) > 0.000001)
        val amountMatches = !(kotlin.math.abs(currentAmount - original.amount) > 0.000001)

        if (!paidMatches || !amountMatches) {
            throw IllegalStateException("Alacak değişmiş. Ekranı yenileyip tekrar deneyin.")
        }

        // Each set replaces the whole document with the repository's map for that record.
        transaction.set(receivableRef, repository.manualReceivableData(updated))
        transaction.set(incomeRef, repository.incomeData(income))

        return null
    }
}

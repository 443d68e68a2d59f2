/*
 * Undoes a manual collection in one Firestore transaction. It reads the receivable and its income
 * record and checks that both still match what the caller saw. It then lowers paidAmount by the
 * income amount and deletes the income record. A missing document or any mismatch throws, which
 * aborts the transaction so nothing is written.
 */
package com.vallelio.yoneticim

import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.Transaction

internal class CancelManualCollectionTransaction(
    private val receivableRef: DocumentReference,
    private val incomeRef: DocumentReference,
    private val expectedPaidAmount: Double,
    private val income: IncomeRecord
) : Transaction.Function<Void?> {
    override fun apply(transaction: Transaction): Void? {
        // Both reads happen before any write, as a Firestore transaction requires.
        val receivableSnapshot = transaction.get(receivableRef)
        val incomeSnapshot = transaction.get(incomeRef)
        if (!receivableSnapshot.exists() || !incomeSnapshot.exists()) {
            throw IllegalStateException("Alacak veya gelir kaydı bulunamadı.")
        }
        val currentPaid = receivableSnapshot.getDouble("paidAmount") ?: 0.0
        val currentIncomeAmount = incomeSnapshot.getDouble("amount") ?: 0.0
        val currentIncomeRelatedPaymentId = incomeSnapshot.getString("relatedPaymentId") ?: ""
        // Differences within 0.000001 count as equal. The last check refuses a receivable whose
        // paid total is below the income being removed: paid 50 with income 80 throws instead of
        // going negative.
        val safeToCancel = !(
            kotlin.math.abs(currentPaid - expectedPaidAmount) > 0.000001 ||
                kotlin.math.abs(currentIncomeAmount - income.amount) > 0.000001 ||
                currentIncomeRelatedPaymentId != income.relatedPaymentId ||
                0.000001 + currentPaid < income.amount
            )
        if (!safeToCancel) {
            throw IllegalStateException("Kayıt değişmiş. Ekranı yenileyip tekrar deneyin.")
        }
        // The tolerance lets paid sit up to 0.000001 below the income amount, and clamping turns
        // such a tiny negative result into 0.
        val newPaid = (currentPaid - income.amount).coerceAtLeast(0.0)
        transaction.update(receivableRef, "paidAmount", newPaid)
        transaction.delete(incomeRef)
        return null
    }
}

/*
 * Applies a completed payment cancellation: lowers the selected receivable's paid amount by the
 * payment amount, removes matching incomes, clears the in-progress id and reports success.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal class RemovePaymentAction(
    private val manualReceivables: MutableList<ManualReceivableRecord>,
    private val payment: IncomeRecord,
    private val incomes: MutableList<IncomeRecord>,
    private val selected: ManualReceivableRecord,
    private val selectedManualReceivableState: MutableState<ManualReceivableRecord?>,
    private val cancellingIncomeIdState: MutableState<String?>,
    private val messageState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Matched by id rather than identity, since copy replaces list entries; when the
        // receivable is absent, only the income removal and state updates run.
        val index = manualReceivables.indexOfFirst { it.id == selected.id }
        if (index >= 0) {
            // Roll the cancelled payment back out of the paid amount, never below zero
            manualReceivables[index] = manualReceivables[index].copy(
                paidAmount = (manualReceivables[index].paidAmount - payment.amount).coerceAtLeast(0.0),
            )
            // Point the selection at the new copy so it does not keep the old paid amount.
            selectedManualReceivableState.value = manualReceivables[index]
        }
        incomes.removeAll(PaymentIdMatcher(payment))
        cancellingIncomeIdState.value = null
        messageState.value = "Tahsilat iptal edildi; gelir ve kasa güncellendi ✓"
    }
}

/*
 * Applies a successful due-payment cancellation to the in-memory lists. It replaces the payment
 * and due at the indexes found before the repository call, drops the incomes tied to the payment,
 * clears the processing id and reports success.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal fun cancelPaymentUpdate(
    duePayments: MutableList<DuePaymentRecord>,
    paymentIndex: Int,
    cancelledPayment: DuePaymentRecord,
    dues: MutableList<DueRecord>,
    dueIndex: Int,
    updatedDue: DueRecord,
    incomes: MutableList<IncomeRecord>,
    payment: DuePaymentRecord,
    processingPaymentIdState: MutableState<String?>,
    messageState: MutableState<String>
): () -> Unit {
    return {
        duePayments[paymentIndex] = cancelledPayment
        dues[dueIndex] = updatedDue
        incomes.removeAll(relatedIncomeFilter(payment))
        processingPaymentIdState.value = null
        messageState.value = "Ödeme iptal edildi ve gelirden düşüldü ✓"
    }
}

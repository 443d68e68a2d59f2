/*
 * Turns a payment into a no-argument callback for onEditPayment.
 */
package com.vallelio.yoneticim

internal fun editPaymentAction(
    payment: DuePaymentRecord,
    onEditPayment: (DuePaymentRecord) -> Unit
): () -> Unit {
    return { onEditPayment(payment) }
}

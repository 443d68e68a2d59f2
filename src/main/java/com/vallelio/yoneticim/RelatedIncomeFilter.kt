/*
 * Matches the incomes whose relatedPaymentId equals the payment's id.
 */
package com.vallelio.yoneticim

internal fun relatedIncomeFilter(payment: DuePaymentRecord): (IncomeRecord) -> Boolean {
    return { it.relatedPaymentId == payment.id }
}

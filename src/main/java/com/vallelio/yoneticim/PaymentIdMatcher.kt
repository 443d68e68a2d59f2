/*
 * Predicate matching records whose id equals the given payment's id.
 */
package com.vallelio.yoneticim

internal class PaymentIdMatcher(
    private val payment: IncomeRecord,
) : (IncomeRecord) -> Boolean {
    override fun invoke(it: IncomeRecord): Boolean = it.id == payment.id
}

/*
 * Describes one payment against an apartment's due period, named by dueMonth and dueYear, which
 * are kept apart from the payment date.
 */
package com.vallelio.yoneticim

data class DuePaymentRecord(
    val id: String,
    val apartmentId: String,
    val dueMonth: String,
    val dueYear: String,

    val amount: Double,

    val day: String,
    val month: String,
    val year: String,

    val paymentType: String,

    val note: String = "",

    val isCancelled: Boolean = false
)

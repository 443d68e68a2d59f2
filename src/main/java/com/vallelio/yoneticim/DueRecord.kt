/*
 * Describes an apartment's due for one month and year, where paidAmount starts at zero.
 */
package com.vallelio.yoneticim

data class DueRecord(
    val apartmentId: String,
    val month: String,
    val year: String,
    val amount: Double,
    val dueDay: String,
    val note: String,
    val paidAmount: Double = 0.0
)

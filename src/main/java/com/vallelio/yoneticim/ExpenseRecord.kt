/*
 * Holds one expense; each new record gets a random UUID id unless one is given.
 */
package com.vallelio.yoneticim

import java.util.UUID

data class ExpenseRecord(
    val id: String = UUID.randomUUID().toString(),
    val category: String,
    val amount: Double,
    val day: String,
    val month: String,
    val year: String,
    val paymentType: String,
    val description: String
)

/*
 * Holds one cash movement's display text, amount, direction flag and date.
 */
package com.vallelio.yoneticim

import java.time.LocalDate

data class CashMovementUi(
    val category: String,
    val meta: String,
    val description: String,
    val amount: Double,
    val isIncome: Boolean,
    val sortDate: LocalDate
)

/*
 * Holds one income entry as an immutable value, with day, month and year kept as separate strings.
 */
package com.vallelio.yoneticim

import java.util.UUID

/**
 * Omitting id gives each new instance a fresh random UUID string; copy() keeps the existing id.
 */
data class IncomeRecord(
    val id: String = UUID.randomUUID().toString(),
    val category: String,
    val amount: Double,
    val day: String,
    val month: String,
    val year: String,
    val paymentType: String,
    val description: String,
    val relatedPaymentId: String = ""
)

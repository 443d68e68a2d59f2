/*
 * Holds one debt entry, dated by day, month and year strings.
 */
package com.vallelio.yoneticim

import java.util.UUID

/**
 * An omitted id becomes a fresh random UUID string.
 */
data class DebtRecord(
    val id: String = UUID.randomUUID().toString(),
    val title: String,
    val category: String,
    val amount: Double,
    val day: String,
    val month: String,
    val year: String,
    val note: String = "",
    val isPaid: Boolean = false
)

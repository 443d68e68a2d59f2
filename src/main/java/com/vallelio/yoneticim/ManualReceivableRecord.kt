package com.vallelio.yoneticim

import java.util.UUID

/**
 * A fresh random id is generated unless one is given; paidAmount starts at 0.0.
 */
data class ManualReceivableRecord(
        val id: String = UUID.randomUUID().toString(),
        val sourceType: String,
        val sourceName: String,
        val apartmentId: String = "",
        val category: String,
        val amount: Double,
        val day: String,
        val month: String,
        val year: String,
        val note: String = "",
        val paidAmount: Double = 0.0
)

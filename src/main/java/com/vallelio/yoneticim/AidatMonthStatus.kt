package com.vallelio.yoneticim

/**
 * Payment state of one month's due, shared by the month cells and the status cells.
 */
internal enum class AidatMonthStatus {
    PAID, PARTIAL, UNPAID, NONE
}

// PAID is tested before PARTIAL, so overpayment counts as paid. A due of 0
// with nothing paid is also PAID. With amount 500, 200 paid is PARTIAL and 0
// paid is UNPAID.
internal fun aidatMonthStatus(due: DueRecord?): AidatMonthStatus = when {
    due == null -> AidatMonthStatus.NONE
    due.paidAmount >= due.amount -> AidatMonthStatus.PAID
    due.paidAmount > 0.0 -> AidatMonthStatus.PARTIAL
    else -> AidatMonthStatus.UNPAID
}

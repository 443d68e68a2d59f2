package com.vallelio.yoneticim

/**
 * Private, so only code in this file can use it.
 */
private enum class AidatMonthStatus {
    PAID, PARTIAL, UNPAID, NONE
}

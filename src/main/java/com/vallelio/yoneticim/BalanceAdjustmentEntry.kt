/*
 * Records one account balance adjustment, its note, time and optional before and after balances.
 */
package com.vallelio.yoneticim

data class BalanceAdjustmentEntry(
    val account: String,
    val difference: Double,
    val note: String,
    val createdAt: String,
    val oldBalance: Double?,
    val newBalance: Double?
)

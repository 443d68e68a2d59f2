/*
 * Callback that passes the context and the row's phone number to openDialer.
 */
package com.vallelio.yoneticim

import android.content.Context

internal class DialerAction(
    private val context: Context,
    private val row: DueDebtorRow,
) : () -> Unit {
    override fun invoke() {
        openDialer(context, row.phone)
    }
}

/*
 * Callback that hands the context, the row's phone number and the given message to
 * openWhatsAppReminder.
 */
package com.vallelio.yoneticim

import android.content.Context

internal class WhatsAppReminderAction(
    private val context: Context,
    private val row: DueDebtorRow,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        openWhatsAppReminder(context, row.phone, message)
    }
}

/*
 * Handles a failed cancellation by clearing the processing id and showing the error, with a
 * fallback text when the exception has no message.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal fun paymentCancelErrorHandler(
    processingPaymentIdState: MutableState<String?>,
    messageState: MutableState<String>
): (Exception) -> Unit {
    return { error ->
        processingPaymentIdState.value = null
        messageState.value = "Ödeme iptal edilemedi: " + (error.message ?: "Bilinmeyen hata")
    }
}

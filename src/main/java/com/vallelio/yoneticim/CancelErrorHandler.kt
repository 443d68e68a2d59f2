/*
 * Error callback for a cancellation: clears the in-progress id, then reports the failure, with
 * fixed fallback text when the exception has no message.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal class CancelErrorHandler(
    private val cancellingIncomeIdState: MutableState<String?>,
    private val messageState: MutableState<String>,
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        cancellingIncomeIdState.value = null
        messageState.value = "İptal başarısız: ${error.message ?: "Bilinmeyen hata"}"
    }
}

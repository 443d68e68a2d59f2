/*
 * Opens the delete dialog for a receivable by selecting its manual record, raising the delete flag
 * and clearing any message.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal class ShowDeleteAction(
    private val receivable: ReceivableUiItem,
    private val selectedManualReceivableState: MutableState<ManualReceivableRecord?>,
    private val showDeleteDialogState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedManualReceivableState.value = receivable.manualReceivable
        showDeleteDialogState.value = true
        // Emptied so an earlier result is not shown.
        messageState.value = ""
    }
}

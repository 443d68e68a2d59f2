/*
 * Opens the actions dialog for a receivable by selecting its manual record and raising the dialog
 * flag.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal class ShowActionsAction(
    private val receivable: ReceivableUiItem,
    private val selectedManualReceivableState: MutableState<ManualReceivableRecord?>,
    private val showActionsDialogState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedManualReceivableState.value = receivable.manualReceivable
        showActionsDialogState.value = true
        // Overwrites any result message left by an earlier action.
        messageState.value = ""
    }
}

/*
 * Opens the collection dialog for a receivable: selects its manual record, blanks the amount
 * field, raises the dialog flag and clears the message.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal class ShowCollectionAction(
    private val receivable: ReceivableUiItem,
    private val selectedManualReceivableState: MutableState<ManualReceivableRecord?>,
    private val collectionAmountState: MutableState<String>,
    private val showCollectionDialogState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedManualReceivableState.value = receivable.manualReceivable
        // Emptied so an amount typed for an earlier receivable is not carried over.
        collectionAmountState.value = ""
        showCollectionDialogState.value = true
        messageState.value = ""
    }
}

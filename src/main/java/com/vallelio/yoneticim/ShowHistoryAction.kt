/*
 * Shows collection history for a receivable by selecting its manual record, raising the history
 * flag and clearing earlier messages.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal class ShowHistoryAction(
    private val receivable: ReceivableUiItem,
    private val selectedManualReceivableState: MutableState<ManualReceivableRecord?>,
    private val showCollectionHistoryState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // The selection is shared with the other show actions, so this replaces theirs.
        selectedManualReceivableState.value = receivable.manualReceivable
        showCollectionHistoryState.value = true
        messageState.value = ""
    }
}

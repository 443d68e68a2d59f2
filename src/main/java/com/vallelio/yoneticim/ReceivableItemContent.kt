/*
 * Draws one receivable row of a lazy list as a full-width white card with rounded corners. The
 * card is clickable only when the item carries a manual receivable. Its click handler is
 * remembered and rebuilt only when the item changes. The card body gets the selection list, the
 * eligible keys and the saving and dialog states, so those are shared with the whole screen. The
 * dirty-bit check, replace groups and remembered values follow the same pattern as the income row.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * selectedKeys is a snapshot list, so adding or removing keys recomposes the rows that read it.
 * eligibleKeys is a plain set taken as given.
 */
class ReceivableItemContent(
    private val items: List<ReceivableUiItem>,
    private val selectedManualReceivableState: MutableState<ManualReceivableRecord?>,
    private val showActionsDialogState: MutableState<Boolean>,
    private val messageState: MutableState<String>,
    private val selectedKeys: SnapshotStateList<String>,
    private val eligibleKeys: Set<Any>,
    private val isSavingState: MutableState<Boolean>,
    private val collectionAmountState: MutableState<String>,
    private val showCollectionDialogState: MutableState<Boolean>,
    private val showCollectionHistoryState: MutableState<Boolean>,
    private val showDeleteDialogState: MutableState<Boolean>
) {
    @Composable operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer = currentComposer,
        changed: Int = 0
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        var dirty = changed
        if (changed and 6 == 0) {
            dirty =
                dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip the row when neither the scope nor the index changed.
        if (dirty and 0x93 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // The index must stay within items, or the read throws.
            val item = items[index]
            composer.startReplaceGroup(241907970)
            sourceInformation(composer, "CN(receivable)*1326@57478L94,1329@57623L92,1332@57738L5072,1310@56666L6144:ReceivablesScreen.kt#pmr85m")
            val cardModifier = Modifier.fillMaxWidth()
            // Only manual receivables open the actions dialog on click.
            val modifier = if (item.manualReceivable != null) {
                composer.startReplaceGroup(241929886)
                sourceInformation(composer, "1315@56925L296")
                val baseModifier = Modifier
                sourceInformationMarkerStart(
                    composer,
                    -1931856727,
                    "CC(remember):ReceivablesScreen.kt#9igjgp"
                )
                // Only the item is checked. The state holders are not part of the key, so a stored
                // handler keeps the state objects it was built with until the item changes.
                val invalid = composer.changed(item)
                var value = composer.rememberedValue()
                if (invalid || value === Composer.Empty) {
                    value = ShowActionsAction(
                        item,
                        selectedManualReceivableState,
                        showActionsDialogState,
                        messageState
                    )
                    composer.updateRememberedValue(value)
                }
                val onClick = value as () -> Unit
                sourceInformationMarkerEnd(composer)
                // This modifier is chained after fillMaxWidth when the card is built, so the whole
                // card width responds to the click.
                val clickableModifier = baseModifier.clickable(onClick = onClick)
                composer.endReplaceGroup()
                clickableModifier
            } else {
                // The empty group keeps the group structure parallel to the clickable branch even
                // though nothing is stored.
                composer.startReplaceGroup(242310225)
                composer.endReplaceGroup()
                Modifier
            }
            // For example, a non-manual item yields fillMaxWidth then the plain Modifier, so the
            // card is full width but not clickable.
            Card(
                modifier = cardModifier.then(modifier),
                shape = RoundedCornerShape(14.dp),
                colors = CardDefaults.cardColors(
                    containerColor = Color.White
                ),
                elevation = CardDefaults.cardElevation(
                    defaultElevation = 1.dp
                ),
                content = ReceivableItemCardContent(
                        item,
                        selectedKeys,
                        eligibleKeys,
                        isSavingState,
                        selectedManualReceivableState,
                        collectionAmountState,
                        showCollectionDialogState,
                        messageState,
                        showCollectionHistoryState,
                        showDeleteDialogState
                    )
            )
            // This closes the group opened after the item was read. It must pair with that start
            // call.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

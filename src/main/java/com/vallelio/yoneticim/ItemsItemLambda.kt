/*
 * Draws one apartment row of a lazy list through direct Composer calls. invoke first records which
 * arguments changed, then skips the whole row when nothing did. Otherwise it looks up the record
 * by index, remembers edit and delete click lambdas keyed on that record, and draws
 * ApartmentListCard. Delete only stores the record in deleteCandidate, and acting on it is left to
 * whoever reads that state.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// shouldExecute is the skip check the Compose compiler emits; calling it by hand needs the opt-in.
@OptIn(InternalComposeApi::class)
class ItemsItemLambda(
    private val items: List<ApartmentRecord>,
    private val isSaving: Boolean,
    private val onEdit: (ApartmentRecord) -> Unit,
    private val deleteCandidate: MutableState<ApartmentRecord?>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        flags: Int
    ) {
        var flags = flags
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Bits 2 and 4 describe itemScope; when neither is set, the caller gave no change info, so
        // it is checked here: 4 means changed, 2 means unchanged.
        if ((flags and 6) == 0) {
            flags = flags or (if (composer.changed(itemScope)) 4 else 2)
        }
        // Same check for index in bits 16 and 32.
        if ((flags and 48) == 0) {
            flags = flags or (if (composer.changed(index)) 32 else 16)
        }
        // Masked with 147, the flags equal 146 only when itemScope and index both read as
        // unchanged and bit 1 does not force a run, so only then is the row skipped.
        if (composer.shouldExecute(
                (flags and 147) != 146,
                flags and 1
            )
        ) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    flags,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // Indexes items directly, so index must lie within the list given at construction.
            val record = this.items[index]
            composer.startReplaceGroup(572895197)
            sourceInformation(
                composer,
                "CN(apartment)*1873@45792L57,1877@45879L91,1866@45630L354:ApartmentScreen.kt#pmr85m"
            )
            // Rows cannot be edited while a save is in progress.
            val editable = !this.isSaving
            // Tıklama lambda'larını remember et
            sourceInformationMarkerStart(composer, -120061955, "CC(remember):ApartmentScreen.kt#9igjgp")
            // The edit lambda is rebuilt only when onEdit or the record changes, so
            // ApartmentListCard otherwise receives the same instance.
            val editChanged = composer.changed(this.onEdit) or composer.changed(record)
            var editValue = composer.rememberedValue()
            if (editChanged || editValue === Composer.Empty) {
                editValue = { this.onEdit(record) }
                composer.updateRememberedValue(editValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onEditStable = editValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, -120059137, "CC(remember):ApartmentScreen.kt#9igjgp")
            // The delete lambda is keyed on the record alone.
            val deleteChanged = composer.changed(record)
            var deleteValue = composer.rememberedValue()
            if (deleteChanged || deleteValue === Composer.Empty) {
                // Only marks the record as pending deletion; nothing is removed here.
                deleteValue = { this.deleteCandidate.value = record }
                composer.updateRememberedValue(deleteValue)
            }
            @Suppress("UNCHECKED_CAST")
            val onDeleteStable = deleteValue as () -> Unit
            sourceInformationMarkerEnd(composer)
            ApartmentListCard(
                record,
                editable,
                onEditStable,
                onDeleteStable,
                composer,
                0
            )
            // Closes the group opened by startReplaceGroup; the two calls must stay paired on this
            // path.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Keeps the previously composed row when nothing changed.
            composer.skipToGroupEnd()
        }
    }
}

/*
 * Draws one row of a lazy apartment list: a checkbox bound to the shared selection, followed by a
 * label built from block, type and number. The box is checked when the all-apartments flag is on
 * or the apartment's id is in the selected list. Its change callback is an
 * ApartmentCheckedChangeHandler that edits that same list and flag, so every row picks up the
 * result when it next recomposes.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class BulkDuesItemContent(
    private val items: List<ApartmentRecord>,
    private val selectedIds: SnapshotStateList<String>,
    private val orderedApartments: List<ApartmentRecord>,
    private val allApartments: MutableState<Boolean>,
) {
    @Composable operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer = currentComposer,
        changed: Int = 0,
    ) {
        sourceInformation(
            composer,
            "CN(it)178@8834L22:LazyDsl.kt#428nma"
        )
        var dirty: Int = changed
        // When the caller has not reported whether scope changed, the composer is asked: 4 means
        // changed and 2 means unchanged. Index is handled the same way below with 32 and 16.
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(scope)) 4 else 2)
        }
        if ((changed and 48) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when dirty under mask 147 equals 146 and the composer is
        // skipping. With changed = 0 and both arguments unchanged, dirty is 18, so the row still
        // runs.
        if ((dirty and 147) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // index must lie within items, or this lookup throws.
            val apartment: ApartmentRecord = items[index]
            composer.startReplaceGroup(1571966206)
            sourceInformation(
                composer,
                "CN(apartment)*899@33123L973:DuesStatusScreen.kt#pmr85m"
            )
            val id: String = apartmentId(apartment)

            Row(
                modifier = Modifier,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // In "all apartments" mode every row shows as checked
                val checked: Boolean = allApartments.value || selectedIds.contains(id)
                // Keyed on the apartment list and id, so one handler instance is reused across
                // recompositions until either changes. The captured state objects are not keys.
                val onCheckedChange = remember(orderedApartments, id) {
                    ApartmentCheckedChangeHandler(selectedIds, orderedApartments, id, allApartments)
                }
                Checkbox(
                    checked = checked,
                    onCheckedChange = onCheckedChange,
                )
                Text(
                    text = "${apartment.block} Blok · ${apartment.type} ${apartment.number}",
                    color = textDark,
                )
            }
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}

/*
 * Adds or removes one apartment's id in a shared selection list. Before editing, it turns "all
 * apartments" mode into an explicit list of every apartment. It turns the mode back on once every
 * apartment is selected again.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

internal class ApartmentCheckedChangeHandler(
    private val selectedIds: SnapshotStateList<String>,
    private val orderedApartments: List<ApartmentRecord>,
    private val id: String,
    private val allApartments: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        // Leaving "all apartments" mode: turn it into an explicit selection of every apartment first
        if (allApartments.value) {
            selectedIds.clear()
            selectedIds.addAll(orderedApartments.map(::apartmentId))
            allApartments.value = false
        }
        // If the id is already selected, nothing is added, so checking twice does not duplicate
        // it.
        if (checked) {
            if (!selectedIds.contains(id)) selectedIds.add(id)
        } else {
            selectedIds.remove(id)
        }
        // The isNotEmpty guard keeps an empty apartment list from entering all mode; for example,
        // 3 of 3 ids selected sets the flag again.
        if (selectedIds.size == orderedApartments.size && orderedApartments.isNotEmpty()) {
            allApartments.value = true
        }
    }
}

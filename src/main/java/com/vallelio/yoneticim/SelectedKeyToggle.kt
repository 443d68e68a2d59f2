/*
 * Syncs a key list with a checkbox: checking adds the key only if absent, so repeated checks never
 * duplicate it, and unchecking removes it.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class SelectedKeyToggle(
    private val selectedKeys: SnapshotStateList<String>,
    private val itemKey: String,
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) {
            if (!selectedKeys.contains(itemKey)) selectedKeys.add(itemKey)
        } else {
            selectedKeys.remove(itemKey)
        }
    }
}

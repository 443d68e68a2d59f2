package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Items of the bulk dues management list: year label, full-year switch, month choice,
// apartment rows, summaries and the optional info message.
fun LazyListScope.bulkDuesManageLazyColumn(
    filteredApartments: List<ApartmentRecord>,
    selectedYear: String,
    isMultiYear: MutableState<Boolean>,
    selectedMonth: MutableState<Int>,
    months: List<String>,
    showMonthDropdown: MutableState<Boolean>,
    selectedApartments: SnapshotStateList<ApartmentRecord>,
    pendingBills: List<ApartmentRecord>,
    paidBills: List<ApartmentRecord>,
    currentYearApartments: List<ApartmentRecord>,
    showTotalDetails: MutableState<Boolean>,
    compactTotals: Boolean,
    showPaidSheet: MutableState<Boolean>,
    showOverdueSheet: MutableState<Boolean>,
    infoMessage: MutableState<String>,
) {
    item {
        Text(
            text = "Yıl: $selectedYear",
            color = textDark,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
        )
    }
    item {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = isMultiYear.value, onCheckedChange = { isMultiYear.value = it })
            Text("Tüm yıl (12 ay)", color = textDark)
        }
    }
    // In full-year mode the month picker is hidden, but selectedMonth keeps its last value.
    if (!isMultiYear.value) {
        item {
            // This open state lives inside the lazy item, so it is lost when the item scrolls out
            // of composition.
            val expanded = remember { mutableStateOf(false) }
            Box {
                OutlinedButton(onClick = { expanded.value = true }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // selectedMonth is zero-based, so index 0 is shown as "1. Ay".
                        Text("${selectedMonth.value + 1}. Ay ", maxLines = 1)
                        CompositionLocalProvider(LocalContentColor provides textDark) {
                            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                        }
                    }
                }
                DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                    months.forEachIndexed { index, label ->
                        DropdownMenuItem(text = { Text(label) }, onClick = {
                            selectedMonth.value = index
                            expanded.value = false
                        })
                    }
                }
            }
        }
    }
    item { bulkDuesRows(filteredApartments, showMonthDropdown, selectedApartments, this) }
    // Keys come from apartment ids, so ids must be unique within filteredApartments; the lazy list
    // throws on duplicate keys.
    items(filteredApartments, key = { it.id }) { apartment ->
        val checked = selectedApartments.any { it.id == apartment.id }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Checkbox(checked = checked, onCheckedChange = { isChecked ->
                if (isChecked) {
                    selectedApartments.add(apartment)
                } else {
                    // Unchecking removes every entry with this id, which also clears any
                    // duplicates left from earlier adds.
                    selectedApartments.removeAll { it.id == apartment.id }
                }
            })
            Text("Daire ${apartment.number} - ${apartment.block}")
        }
    }
    item {
        summaryFooter(pendingBills, paidBills, currentYearApartments, this)
    }
    item {
        filterSection(showTotalDetails, this)
    }
    item {
        totalsSection(paidBills, compactTotals, showPaidSheet, showOverdueSheet, this)
    }
    item {
        footerSection(paidBills, showPaidSheet, showOverdueSheet, this)
    }
    // A blank or whitespace-only message adds no info item at all.
    if (infoMessage.value.isNotBlank()) {
        item { infoSection(infoMessage, this) }
    }
    item {
        Spacer(modifier = Modifier.height(24.dp))
    }
}

// This variant is not wired; its sections were never written, so they draw nothing.
private fun bulkDuesRows(vararg parts: Any?) = Unit
private fun summaryFooter(vararg parts: Any?) = Unit
private fun filterSection(vararg parts: Any?) = Unit
private fun totalsSection(vararg parts: Any?) = Unit
private fun footerSection(vararg parts: Any?) = Unit
private fun infoSection(vararg parts: Any?) = Unit

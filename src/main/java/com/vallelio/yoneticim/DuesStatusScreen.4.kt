package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// DROPDOWN
// Label of the month picker button on the bulk dues screen.
@Composable
internal fun RowScope.BulkDuesMonthButtonLabel(selectedMonth: MutableState<String>) {
    // An empty selected month still shows the "Ay: " prefix.
    Text("Ay: " + selectedMonth.value)
}

internal fun closeBulkDuesMonthMenu(menuExpanded: MutableState<Boolean>) {
    menuExpanded.value = false
}

// One menu item per month; picking one selects it and closes the menu.
@Composable
internal fun ColumnScope.BulkDuesMonthMenuItems(
    months: List<String>,
    selectedMonth: MutableState<String>,
    menuExpanded: MutableState<Boolean>
) {
    // An empty month list gives an open menu with no items.
    for (month in months) {
        DropdownMenuItem(
            text = { Text(month) },
            onClick = {
                selectedMonth.value = month
                menuExpanded.value = false
            }
        )
    }
}

// SELECT ALL
// Checking the box selects every apartment; unchecking clears the selection.
@Composable
internal fun LazyItemScope.BulkDuesSelectAllRow(
    apartments: List<ApartmentRecord>,
    selectAll: MutableState<Boolean>,
    selectedIds: SnapshotStateList<String>
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = selectAll.value,
            onCheckedChange = { checked ->
                selectAll.value = checked
                selectedIds.clear()
                if (checked) {
                    // The selection holds apartmentId values, so an empty apartment list selects
                    // nothing even when the box is checked.
                    selectedIds.addAll(apartments.map { apartmentId(it) })
                }
            }
        )
        Text("Tüm bağımsız bölümler", color = textDark)
    }
}

/**
 * Each lazy row is keyed by the record id, so rows keep their own state when the list changes.
 */
internal fun bulkDuesApartmentKey(record: ApartmentRecord): Any = record.id

// SUMMARY
@Composable
internal fun LazyItemScope.BulkDuesSummaryCard(
    selectedDues: List<*>,
    eligibleDues: List<*>,
    protectedDues: List<*>
) {
    Surface(shape = RoundedCornerShape(12.dp), color = lightBlue) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
            Text(
                "Seçilen aidat: " + selectedDues.size,
                color = topBlue,
                fontWeight = FontWeight.Bold
            )
            // Only the list sizes are read, and each count is shown separately; nothing here adds
            // them together.
            Text(
                "İşleme uygun: " + eligibleDues.size +
                    " · Ödeme geçmişi nedeniyle korunan: " + protectedDues.size,
                color = secondaryText,
                fontSize = 13.sp
            )
        }
    }
}

package com.vallelio.yoneticim

import android.content.Context
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal fun isYearMenuExpanded(state: MutableState<Boolean>) = state.value
internal fun setYearMenuExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
fun yearSelectorContent(text: String) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight lets the label take the free width and pushes the arrow to the row's end.
        Text(text, modifier = Modifier.weight(1f), color = textDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("⌄", color = topBlue, fontSize = 18.sp)
    }
}

@Composable
fun yearMenuItems(years: List<String>, onSelect: (String) -> Unit, expanded: MutableState<Boolean>) {
    years.forEach { year ->
        DropdownMenuItem(
            text = { Text(year, fontSize = 17.sp) },
            onClick = {
                onSelect(year)
                setYearMenuExpanded(expanded, false)
            },
        )
    }
}

@Composable
internal fun DueDebtorsScreen(rows: List<DueDebtorRow>, selectedYear: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // The total covers every debtor, including those without a phone, so it can exceed what the
    // bulk reminders reach.
    val totalRemaining = rows.sumOf { it.totalRemaining }
    val rowsWithPhone = rows.filter { it.phone.isNotBlank() }
    // Rows with a blank phone cannot get a WhatsApp message. For example, 10 debtors with 7 phones
    // leaves 3 missing.
    val missingPhoneCount = rows.size - rowsWithPhone.size
    val bulkDialogShown = remember { mutableStateOf(false) }
    // Holds the index within rowsWithPhone of the message last opened, or null while none is open.
    val selectedBulkRow = remember { mutableStateOf<Int?>(null) }

    if (isBulkDialogShown(bulkDialogShown)) {
        AlertDialog(
            onDismissRequest = { setBulkDialogShown(bulkDialogShown, false) },
            confirmButton = {
                TextButton(onClick = {
                    setBulkDialogShown(bulkDialogShown, false)
                    openBulkRow(rowsWithPhone, selectedYear, context, selectedBulkRow, index = 0)
                }) { Text("İlk mesajı aç") }
            },
            dismissButton = { DebtorDialogDismissButton(bulkDialogShown) },
            title = { Text("Toplu WhatsApp hatırlatması") },
            text = {
                Text("${rowsWithPhone.size} borçlu daire için WhatsApp mesajları sırayla açılacak. Her mesajda son Gönder işlemini siz yapacaksınız.")
            },
        )
    }

    Scaffold(
        topBar = { DueDebtorsTopBar(onBack) },
        containerColor = background,
        content = { innerPadding ->
            bulkScreenContent(selectedYear, rows, totalRemaining, rowsWithPhone, missingPhoneCount, context, bulkDialogShown, selectedBulkRow, innerPadding)
        },
    )
}

private fun isBulkDialogShown(state: MutableState<Boolean>) = state.value
private fun setBulkDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun selectedBulkRow(state: MutableState<Int?>) = state.value
internal fun setOpenedRow(state: MutableState<Int?>, value: Int?) { state.value = value }

// Opens the WhatsApp reminder for the row at the given index, or clears the opened row when the index is out of range.
internal fun openBulkRow(rowsWithPhone: List<DueDebtorRow>, selectedYear: String, context: Context, selectedBulkRow: MutableState<Int?>, index: Int) {
    if (index in rowsWithPhone.indices) {
        val row = rowsWithPhone[index]
        val apartmentLabel = buildDebtorApartmentLabel(row.apartment)
        val message = buildReminderMessage(debtorPersonName(row), apartmentLabel, row.dueMonths, selectedYear, row.totalRemaining)
        setOpenedRow(selectedBulkRow, index)
        openWhatsAppReminder(context, row.phone, message)
    } else {
        // An index past the last row, such as 3 with three phone rows, resets the opened row to
        // null.
        setOpenedRow(selectedBulkRow, null)
    }
}

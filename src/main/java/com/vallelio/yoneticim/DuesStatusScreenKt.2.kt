package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/*
 * Bulk dues management screen: filters and sorts the apartments and dues of a
 * year, builds the confirmation dialog and the scaffold.
 */

@Composable
internal fun BulkDuesManageScreen(
    year: String,
    apartments: List<ApartmentRecord>,
    dues: MutableList<DueRecord>,
    duePayments: List<DuePaymentRecord>,
    repository: FirestoreRepository,
    onBack: () -> Unit
) {
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    val allMonths = remember { mutableStateOf(true) }
    // monthValue runs 1–12, so subtracting 1 indexes the list.
    val selectedMonth = remember { mutableStateOf(months[LocalDate.now().monthValue - 1]) }
    val allApartments = remember { mutableStateOf(true) }
    val selectedApartmentIds = remember { mutableStateListOf<String>() }
    val amountText = remember { mutableStateOf("") }
    val pendingAction = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val dialogMessage = remember { mutableStateOf("") }

    // Sort order is type rank (daire 0, dükkan/dükkân 1, others 2), then block, then number as an
    // integer with non-numeric numbers last, so "2" precedes "10". The raw string breaks ties.
    val sortedApartments = apartments.sortedWith(compareBy({
        when (it.type.trim().lowercase()) {
            "daire" -> 0; "dükkan", "dükkân" -> 1; else -> 2
        }
    }, { it.block }, { it.number.toIntOrNull() ?: Int.MAX_VALUE }, { it.number }))

    val filteredDues = dues.filter { due ->
        due.year == year &&
        (allMonths.value || due.month == selectedMonth.value) &&
        (allApartments.value || due.apartmentId in selectedApartmentIds)
    }
    // A due counts as paid when it has a paid amount or a matching payment record
    val paidDues = filteredDues.filter { due ->
        due.paidAmount > 0.0 || duePayments.any { it.apartmentId == due.apartmentId && it.dueMonth == due.month && it.dueYear == due.year }
    }
    val paidKeys = paidDues.map { Triple(it.apartmentId, it.month, it.year) }.toSet()
    // Matching is by apartment, month and year, so if any due with that key is paid, every due
    // sharing the key is left out of the unpaid list.
    val unpaidDues = filteredDues.filter { due -> Triple(due.apartmentId, due.month, due.year) !in paidKeys }

    // A comma is accepted as the decimal separator, so "12,5" parses as 12.5.
    val parsedAmount = amountText.value.replace(',', '.').toDoubleOrNull()
    // NaN, infinity, zero and negative amounts are all rejected.
    val isAmountValid = parsedAmount != null && parsedAmount.isFinite() && parsedAmount > 0.0

    if (pendingAction.value != null) {
        // The dialog cannot be dismissed while an operation is loading.
        AlertDialog(
            onDismissRequest = { if (!isLoading.value) pendingAction.value = null },
            confirmButton = { confirmDialogButton(unpaidDues, repository, dues, paidDues, parsedAmount, isLoading, pendingAction, dialogMessage) },
            dismissButton = { dismissDialogButton(isLoading, pendingAction) },
            title = { Text(if (pendingAction.value == "sil") "Toplu Silme Onayı" else "Toplu Düzenleme Onayı") },
            text = { dialogText(year, unpaidDues, paidDues, pendingAction, amountText) },
        )
    }

    Scaffold(
        topBar = { topBarContent(onBack) },
        containerColor = background,
        content = { padding ->
            screenContent(year, sortedApartments, filteredDues, unpaidDues, paidDues, isAmountValid, allMonths, selectedMonth, months, allApartments, selectedApartmentIds, amountText, isLoading, pendingAction, dialogMessage, padding)
        },
    )
}

// List of the bulk dues screen: the period and apartments that choose the dues, their summary, the
// new amount and the two bulk actions.
@Composable
private fun screenContent(
    year: String,
    apartments: List<ApartmentRecord>,
    filteredDues: List<DueRecord>,
    unpaidDues: List<DueRecord>,
    paidDues: List<DueRecord>,
    isAmountValid: Boolean,
    allMonths: MutableState<Boolean>,
    selectedMonth: MutableState<String>,
    months: List<String>,
    allApartments: MutableState<Boolean>,
    selectedApartmentIds: SnapshotStateList<String>,
    amountText: MutableState<String>,
    isLoading: MutableState<Boolean>,
    pendingAction: MutableState<String?>,
    dialogMessage: MutableState<String>,
    padding: PaddingValues
) {
    val monthMenuExpanded = remember { mutableStateOf(false) }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Text("Yıl: $year", color = textDark, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Checkbox(checked = allMonths.value, onCheckedChange = { allMonths.value = it })
                Text("Tüm yıl (12 ay)", color = textDark)
            }
        }
        if (!allMonths.value) {
            item {
                Box {
                    OutlinedButton(onClick = { monthMenuExpanded.value = true }) { BulkDuesMonthButtonLabel(selectedMonth) }
                    DropdownMenu(expanded = monthMenuExpanded.value, onDismissRequest = { closeBulkDuesMonthMenu(monthMenuExpanded) }) {
                        BulkDuesMonthMenuItems(months, selectedMonth, monthMenuExpanded)
                    }
                }
            }
        }
        item { BulkDuesSelectAllRow(apartments, allApartments, selectedApartmentIds) }
        items(count = apartments.size, key = { bulkDuesApartmentKey(apartments[it]) }) { index ->
            BulkDuesItemContent(apartments, selectedApartmentIds, apartments, allApartments)(this, index)
        }
        item { BulkDuesSummaryCard(filteredDues, unpaidDues, paidDues) }
        item { BulkDuesValueField(amountText) }
        item { BulkDuesEditItem(unpaidDues, isAmountValid, isLoading, pendingAction) }
        item { BulkDuesDeleteItem(unpaidDues, isLoading, pendingAction) }
        if (dialogMessage.value.isNotBlank()) item { BulkDuesStatusItem(dialogMessage) }
        item(content = DuesStatusScreenLambdas.bulkWarningText)
    }
}

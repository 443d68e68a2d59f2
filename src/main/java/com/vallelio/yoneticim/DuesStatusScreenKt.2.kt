package com.vallelio.yoneticim

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import java.time.LocalDate

/*
 * Bulk dues management screen: filters and sorts the apartments and dues of a
 * year, builds the confirmation dialog and the scaffold.
 */

@Composable
private fun BulkDuesManageScreen(
    year: String,
    apartments: List<ApartmentRecord>,
    dues: List<DueRecord>,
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

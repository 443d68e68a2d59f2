/*
 * Creates one month's dues for the apartments the user picks. Apartments are loaded once on entry
 * and shown sorted. The select-all row and the per-apartment rows both edit one shared selection
 * list. Pressing the button checks the selection and the amount, loads every due, skips apartments
 * that already have a due for the chosen month and year, and saves the rest. The saving flag
 * disables the button from the click until saveDues succeeds or either call fails. The message
 * line shows the outcome in green or red.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

@Composable
fun CreateDueScreen(onBack: () -> Unit) {
    // Remembered, so every recomposition talks to the same repository instance instead of creating
    // a new one.
    val repository = remember { FirestoreRepository() }
    val today = LocalDate.now()
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    // Offers eleven years, five before and five after the current one, as strings to match the
    // year state.
    val years = (today.year - 5..today.year + 5).map { it.toString() }
    val days = (1..31).map { it.toString() }

    val apartments = remember { mutableStateListOf<ApartmentRecord>() }
    val selectedIds = remember { mutableStateListOf<String>() }
    val selectAll = remember { mutableStateOf(false) }
    // Starts on the current month. monthValue is one-based and the list is zero-based, hence the
    // minus one.
    val selectedMonth = remember { mutableStateOf(months[today.monthValue - 1]) }
    val monthMenuExpanded = remember { mutableStateOf(false) }
    var year by remember { mutableStateOf(today.year.toString()) }
    var amount by remember { mutableStateOf("") }
    // loadDues reads a missing due day as "15", so new dues start there too.
    var dueDay by remember { mutableStateOf("15") }
    var note by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }

    // The Unit key runs the load once when the screen enters composition. Because of that, addAll
    // cannot append the list twice.
    LaunchedEffect(Unit) {
        repository.loadApartments(
            { list ->
                apartments.addAll(list.sortedWith(compareBy(::apartmentBlockKey, ::apartmentNumberKey, ::apartmentNumberText)))
                // loading is cleared only after the sorted list is in place, so the empty state
                // does not show before the rows appear.
                loading = false
            },
            { e -> loading = false; message = "Daireler yüklenemedi: ${e.message ?: "Bilinmeyen hata"}" }
        )
    }
    // Shared by loadDues and saveDues, so a failure at either step re-enables the button and
    // reports the error.
    val fail: (Exception) -> Unit = { e ->
        saving = false
        message = "Aidat oluşturulamadı: ${e.message ?: "Bilinmeyen hata"}"
    }
    val create = create@{
        // A comma is accepted as the decimal separator, so "12,5" parses as 12.5.
        val parsedAmount = amount.replace(",", ".").toDoubleOrNull()
        // The selection is checked before the amount. With nothing selected and no amount, only
        // the selection message appears.
        if (selectedIds.isEmpty()) { message = "En az bir daire seçin."; return@create }
        if (parsedAmount == null || parsedAmount <= 0) { message = "Geçerli bir tutar girin."; return@create }
        // Month and year are read at the click, so the duplicate check and the new records both
        // use the period shown when the button was pressed.
        val month = selectedMonth.value
        val dueYear = year
        // Built from the loaded apartment list, so the ids follow the sorted order and any
        // selected id without a loaded apartment is dropped.
        val chosen = apartments.map(::apartmentId).filter { it in selectedIds }
        saving = true
        // saveDues overwrites a due of the same apartment, year and month, payments included, so
        // those that exist are left out.
        repository.loadDues({ dues ->
            val existing = dues.filter { it.year == dueYear && it.month == month }.map { it.apartmentId }.toSet()
            val newDues = chosen.filter { it !in existing }.map { DueRecord(it, month, dueYear, parsedAmount, dueDay, note.trim()) }
            repository.saveDues(newDues, {
                saving = false
                // For example, 5 chosen apartments with 2 already holding the due saves 3, and the
                // message ends with "(2 dairede zaten vardı)".
                val skipped = chosen.size - newDues.size
                message = "${newDues.size} daire için $month $dueYear aidatı oluşturuldu ✓" +
                    if (skipped > 0) " ($skipped dairede zaten vardı)" else ""
            }, fail)
        }, fail)
    }
    // Built from the same apartment and selection lists that the select-all row edits, so checking
    // a row and using select-all change the same selectedIds.
    val picker = ApartmentItemContent(apartments, selectedIds)

    Scaffold(topBar = { ScreenTopBar("Aidat Oluştur", onBack) }, containerColor = background) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 14.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Aidat Bilgileri", color = textDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                            Box(modifier = Modifier.weight(1f)) {
                                OutlinedButton(onClick = { monthMenuExpanded.value = true }, modifier = Modifier.fillMaxWidth().height(56.dp)) {
                                    BulkDuesMonthButtonLabel(selectedMonth)
                                }
                                DropdownMenu(expanded = monthMenuExpanded.value, onDismissRequest = { monthMenuExpanded.value = false }) {
                                    BulkDuesMonthMenuItems(months, selectedMonth, monthMenuExpanded)
                                }
                            }
                            DropdownSelector(Modifier.weight(1f), "Yıl", year, years) { year = it }
                        }
                        OutlinedTextField(
                            value = amount,
                            onValueChange = { amount = it; message = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Aidat Tutarı") },
                            placeholder = { Text("0,00") },
                            trailingIcon = { Text("₺") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true
                        )
                        DropdownSelector(Modifier.fillMaxWidth(), "Son Ödeme Günü", dueDay, days) { dueDay = it }
                        OutlinedTextField(
                            value = note,
                            onValueChange = { note = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Açıklama") },
                            placeholder = { Text("İsteğe bağlı") },
                            singleLine = true
                        )
                    }
                }
            }
            item {
                Text("Daireler (${selectedIds.size} seçili)", color = textDark, fontSize = 19.sp, fontWeight = FontWeight.Bold)
            }
            // Three cases: a loading indicator while the load runs, an empty state when none came
            // back or the load failed, otherwise the select-all row and one row per apartment
            // keyed by its id.
            if (loading) {
                item { LoadingScreen() }
            } else if (apartments.isEmpty()) {
                item { EmptyState("Kayıtlı daire yok", "Daire Ekle bölümünden kayıt oluşturduğunuzda burada görünecek.") }
            } else {
                item { BulkDuesSelectAllRow(apartments, selectAll, selectedIds) }
                items(apartments.size, key = ItemKeyLookup(::apartmentId, apartments)) { index -> with(picker) { Content(index) } }
            }
            if (message.isNotBlank()) {
                // Only the success text contains "✓", so its presence picks green and every
                // validation or failure message is red.
                item { Text(message, color = if (message.contains("✓")) green else red, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
            }
            item {
                Button(
                    onClick = { if (!saving) create() },
                    modifier = Modifier.fillMaxWidth().height(56.dp),
                    enabled = !saving,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = topBlue)
                ) {
                    // The label switches to "Kaydediliyor..." for as long as saving is true.
                    Text(if (saving) "Kaydediliyor..." else "Aidatları Oluştur", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/*
 * Provides a Compose screen for adding, editing and deleting income records held in a caller-owned
 * mutable list. The form fields live in remembered state. Pressing the button either creates a new
 * record or updates the one loaded into `editingRecord`, and passes success and failure callbacks
 * to the repository. Only the success callbacks change `incomes`, which keeps the visible list in
 * step with the repository's result. Setting `recordToDelete` opens a confirmation dialog. The
 * lower part of the screen lists the ten newest records, each with edit and delete buttons.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate

/**
 * Renders the form, a status message and the recent-records list. `incomes` belongs to the caller,
 * and this screen changes it in place from repository callbacks.
 */
@Composable
fun IncomeScreen(incomes: MutableList<IncomeRecord>, onBack: () -> Unit) {
    // Held in `remember` so every recomposition, and every callback created during one, uses the
    // same repository instance.
    val repository = remember { FirestoreRepository() }
    // Read on each recomposition. The remembered day, month and year below take it only once, at
    // first composition.
    val today = LocalDate.now()

    // Records store the month as one of these names, not as a number. The sort below orders months
    // by their position in this list, so a name missing from it gets index -1 and sorts before the
    // first month.
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    // Eleven year options, from five years before the current year to five after it, stored as
    // strings to match the record fields.
    val years = (today.year - 5..today.year + 5).map { it.toString() }
    val days = (1..31).map { it.toString() }

    // The default must exactly match one of the labels in `IncomeCategoryGrid` for a button to
    // show as selected.
    var category by remember { mutableStateOf("Diğer") }
    var amount by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // Must equal one of the options in `IncomePaymentTypeSelector` ("Banka" or "Nakit") for that
    // card to show as selected.
    var paymentType by remember { mutableStateOf("Banka") }
    var day by remember { mutableStateOf(today.dayOfMonth.toString()) }
    // `monthValue` runs from 1 to 12, so subtracting one gives a valid index into `months`.
    var month by remember { mutableStateOf(months[today.monthValue - 1]) }
    var year by remember { mutableStateOf(today.year.toString()) }
    // Holds both success and error text. The display further down picks green or red by whether
    // the text contains "✓".
    var message by remember { mutableStateOf("") }
    // Shared by the save and delete paths, so a second tap on either is ignored while a repository
    // call is in progress.
    var saving by remember { mutableStateOf(false) }
    // A non-null value puts the form in update mode, changes the button label and highlights the
    // matching row.
    var editingRecord by remember { mutableStateOf<IncomeRecord?>(null) }
    // A non-null value shows the confirmation dialog for that record.
    var recordToDelete by remember { mutableStateOf<IncomeRecord?>(null) }

    recordToDelete?.let { record ->
        AlertDialog(
            onDismissRequest = { recordToDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    if (!saving) {
                        // Set before the repository call. Only the success or failure callback
                        // clears it again.
                        saving = true
                        repository.deleteIncome(
                            record,
                            {
                                // Matches by id, so every list entry with that id is removed, not
                                // just this instance.
                                incomes.removeAll { it.id == record.id }
                                // Leaves edit mode if the deleted record was loaded in the form.
                                // Otherwise a later save would try to update the removed record.
                                // The form fields keep their values, so the next save creates a
                                // new record.
                                if (editingRecord?.id == record.id) editingRecord = null
                                recordToDelete = null
                                saving = false
                                message = "Gelir silindi ✓"
                            },
                            { e ->
                                recordToDelete = null
                                saving = false
                                // Falls back to a generic text when the exception has no message.
                                message = "Gelir silinemedi: ${e.message ?: "Bilinmeyen hata"}"
                            }
                        )
                    }
                }) {
                    // Shows progress while `saving` is true. The tap handler above ignores presses
                    // in that state.
                    Text(if (saving) "Siliniyor..." else "Sil", color = red)
                }
            },
            dismissButton = { TextButton(onClick = { recordToDelete = null }) { Text("Vazgeç") } },
            title = { Text("Geliri Sil") },
            text = { Text("Bu gelir kaydını silmek istediğinize emin misiniz?") }
        )
    }

    // Newest first: year, month, day, then insertion order
    val recentIncomes = incomes.withIndex()
        .sortedWith(
            compareByDescending<IndexedValue<IncomeRecord>> { it.value.year }
                .thenByDescending { months.indexOf(it.value.month) }
                .thenByDescending { it.value.day.toIntOrNull() ?: 0 }
                .thenByDescending { it.index }
        )
        .take(10)
        .map { it.value }

    // The padding supplied by `Scaffold` is applied before the horizontal padding so that the list
    // stays clear of the top bar.
    Scaffold(topBar = { ScreenTopBar("Gelir Ekle", onBack) }, containerColor = background) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 14.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The whole entry form is one lazy item, so it scrolls together with the records below
            // it.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text("Gelir Türü", color = textDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                        // Choosing a category or typing an amount clears any earlier status
                        // message.
                        IncomeCategoryGrid(category) { category = it; message = "" }
                        OutlinedTextField(
                            value = amount,
                            onValueChange = { amount = it; message = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Tutar") },
                            placeholder = { Text("0,00") },
                            trailingIcon = { Text("₺") },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true
                        )
                        Text("Tarih", color = textDark, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                            // The weights (0.8, 1.2, 1.0) give the month selector the most room,
                            // since month names are longer than day or year numbers.
                            DropdownSelector(Modifier.weight(0.8f), "Gün", day, days) { day = it }
                            DropdownSelector(Modifier.weight(1.2f), "Ay", month, months) { month = it }
                            DropdownSelector(Modifier.weight(1.0f), "Yıl", year, years) { year = it }
                        }
                        Text("Ödeme Şekli", color = textDark, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                        IncomePaymentTypeSelector(paymentType) { paymentType = it }
                        OutlinedTextField(
                            value = description,
                            onValueChange = { description = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Açıklama") },
                            placeholder = { Text("İsteğe bağlı") },
                            singleLine = true
                        )
                        Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(11.dp), color = lightBlue) {
                            Text(
                                "Gelir, seçilen tarih ve ödeme şekliyle kaydedilir.",
                                modifier = Modifier.padding(12.dp),
                                color = topBlue,
                                fontSize = 14.sp
                            )
                        }
                        Button(
                            onClick = {
                                if (!saving) {
                                    // Accepts a decimal comma. For example, "12,50" becomes
                                    // "12.50" and parses to 12.5. "1.250,00" becomes "1.250.00",
                                    // which fails to parse and yields null.
                                    val numericAmount = amount.replace(",", ".").toDoubleOrNull()
                                    // Rejects null, zero and negative values. `return@Button`
                                    // leaves only the click lambda, so `saving` stays false and
                                    // the user can correct the input.
                                    if (numericAmount == null || numericAmount <= 0) { message = "Geçerli bir tutar girin."; return@Button }
                                    // Captured now so the callbacks act on the record that was
                                    // being edited at click time, even if the user loads another
                                    // record before the repository answers.
                                    val oldRecord = editingRecord
                                    // When editing, `copy` keeps the old record's id and any
                                    // fields not listed. A new record takes whatever defaults
                                    // `IncomeRecord` supplies, including its id.
                                    val record = oldRecord?.copy(category = category, amount = numericAmount, day = day, month = month, year = year, paymentType = paymentType, description = description.trim())
                                        ?: IncomeRecord(category = category, amount = numericAmount, day = day, month = month, year = year, paymentType = paymentType, description = description.trim())
                                    saving = true
                                    // On success, the list is updated and the form resets. Amount
                                    // and description are cleared only if edit mode is unchanged
                                    // since the click. Category, date and payment type stay as
                                    // they are, ready for the next entry.
                                    val success = {
                                        if (oldRecord != null) {
                                            // Replaces the entry by id. If that record was deleted
                                            // in the meantime, the index is -1 and the list is
                                            // left as it is.
                                            val idx = incomes.indexOfFirst { it.id == record.id }
                                            if (idx >= 0) incomes[idx] = record
                                        } else {
                                            // Appended at the end. Because the sort breaks ties by
                                            // descending index, this record appears before older
                                            // records with the same date.
                                            incomes += record
                                        }
                                        if (editingRecord?.id == oldRecord?.id) { amount = ""; description = ""; editingRecord = null }
                                        saving = false
                                        message = if (oldRecord == null) "Gelir başarıyla kaydedildi. ✓" else "Gelir güncellendi ✓"
                                    }
                                    // The form is left as it was, so the user can retry without
                                    // retyping.
                                    val fail: (Exception) -> Unit = { e ->
                                        saving = false
                                        message = "Gelir kaydedilemedi: ${e.message ?: "Bilinmeyen hata"}"
                                    }
                                    // The choice between create and update rests on the captured
                                    // `oldRecord`, not on the current `editingRecord`.
                                    if (oldRecord == null) repository.saveIncome(record, success, fail) else repository.updateIncome(record, success, fail)
                                }
                            },
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            enabled = !saving,
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = topBlue)
                        ) {
                            // `saving` is checked first, so during an update the label shows
                            // progress rather than the edit label.
                            Text(
                                when {
                                    saving -> "Kaydediliyor..."
                                    editingRecord != null -> "Değişiklikleri Kaydet"
                                    else -> "Geliri Kaydet"
                                },
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }

            // The message row exists only when there is text, so an empty message takes no space
            // in the list.
            if (message.isNotBlank()) {
                // Green for any message containing "✓", red for everything else, including
                // validation errors.
                item { Text(message, color = if (message.contains("✓")) green else red, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
            }

            item {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("Son Gelirler", modifier = Modifier.weight(1f), color = textDark, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                    // Counts every record in `incomes`, while at most ten are listed below.
                    Text("${incomes.size} kayıt", color = secondaryText, fontSize = 13.sp)
                }
            }

            // Keying by id lets Compose keep item state across reordering. Ids must be unique,
            // because `LazyColumn` rejects duplicate keys.
            items(recentIncomes, key = { it.id }) { record ->
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = if (editingRecord?.id == record.id) lightBlue else Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(record.category, color = textDark, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                            Text("${record.day} ${record.month} ${record.year} • ${record.paymentType}", color = secondaryText, fontSize = 13.sp)
                            if (record.description.isNotBlank()) {
                                Text(record.description, color = secondaryText, fontSize = 13.sp)
                            }
                            // Uses `Double.toString`, so 12.5 is shown as "12.5 ₺" and very large
                            // amounts may appear in exponent form such as "1.0E7".
                            Text("${record.amount} ₺", color = green, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        }
                        // `amount.toString()` produces a dot decimal, which the save parser
                        // accepts unchanged.
                        TextButton(onClick = {
                            // Load the record into the form for editing
                            editingRecord = record
                            category = record.category
                            amount = record.amount.toString()
                            day = record.day
                            month = record.month
                            year = record.year
                            paymentType = record.paymentType
                            description = record.description
                            message = ""
                        }) {
                            Text("Düzenle", color = topBlue)
                        }
                        // Only opens the confirmation dialog. The actual deletion runs from the
                        // dialog's confirm button.
                        TextButton(onClick = { recordToDelete = record }) {
                            Text("Sil", color = red)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Offers five fixed categories in a row of three and a row of two. Each button has weight 1, so
 * the two buttons in the second row are wider than those in the first. Selection is an exact
 * string match against `selected`.
 */
@Composable
private fun IncomeCategoryGrid(selected: String, onSelected: (String) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
        IncomeCategoryButton("Kira", selected == "Kira", Modifier.weight(1f)) { onSelected("Kira") }
        IncomeCategoryButton("Ortak Alan", selected == "Ortak Alan", Modifier.weight(1f)) { onSelected("Ortak Alan") }
        IncomeCategoryButton("Faiz", selected == "Faiz", Modifier.weight(1f)) { onSelected("Faiz") }
    }
    // Adds the same 7 dp gap between the rows as between buttons within a row.
    Spacer(Modifier.height(7.dp))
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
        IncomeCategoryButton("Bağış", selected == "Bağış", Modifier.weight(1f)) { onSelected("Bağış") }
        IncomeCategoryButton("Diğer", selected == "Diğer", Modifier.weight(1f)) { onSelected("Diğer") }
    }
}

/**
 * A clickable card whose background, text colour and font weight change with `selected`. The
 * caller's modifier sets its width share.
 */
@Composable
private fun IncomeCategoryButton(title: String, selected: Boolean, modifier: Modifier, onClick: () -> Unit) {
    Card(
        modifier = modifier.height(52.dp).clickable { onClick() },
        shape = RoundedCornerShape(11.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) lightBlue else Color(0xFFF5F7F9))
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(title, color = if (selected) topBlue else secondaryText, fontSize = 17.sp, fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium, textAlign = TextAlign.Center)
        }
    }
}

/**
 * A two-option toggle built from clickable cards. Only the string passed to `onSelected` is kept,
 * by the caller.
 */
@Composable
private fun IncomePaymentTypeSelector(selected: String, onSelected: (String) -> Unit) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
        // Each option gets equal width. The chosen string is saved in the record as it stands.
        listOf("Banka", "Nakit").forEach { item ->
            Card(
                modifier = Modifier.weight(1f).height(52.dp).clickable { onSelected(item) },
                shape = RoundedCornerShape(11.dp),
                colors = CardDefaults.cardColors(containerColor = if (selected == item) lightBlue else Color(0xFFF5F7F9))
            ) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(item, color = if (selected == item) topBlue else secondaryText, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/*
 * Builds a Compose screen for adding, editing and deleting expense records kept in a mutable list
 * owned by the caller, along with the category grid and payment-type selector it uses.
 * ExpenseScreen holds every form field in remembered state. The save button checks the amount,
 * builds either a new record or a copy of the record being edited, and hands it to the
 * repository's save or update call. The shared list changes only inside the success callbacks.
 * Tapping a recent-expense card loads it into the form, and its delete button opens a confirmation
 * dialog that goes through the repository delete. One isSaving flag guards both paths, so neither
 * starts while the other is pending.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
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
 * The expenses list is changed in place and never replaced, so the caller's list is the one the
 * screen works on. Each change the screen makes comes from a repository success callback.
 */
@Composable
fun ExpenseScreen(expenses: MutableList<ExpenseRecord>, onBack:()->Unit){
    // remember keeps one repository instance across recompositions instead of building a new one
    // on each pass.
    val repository = remember { FirestoreRepository() }
    // Read on every recomposition, but it only matters for the remembered defaults, which are
    // taken once, and for the year range below.
    val now = LocalDate.now()
    // Months are stored on records by these names rather than by number. The sort below ranks them
    // by their position in this list, so a name missing from it gets -1 and sorts after every
    // listed month of the same year.
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    // Spans five years either side of the current one. For a current year Y, the options run from
    // Y-5 to Y+5, which is 11 strings.
    val years = ((now.year - 5)..(now.year + 5)).map { it.toString() }

    var category by remember { mutableStateOf("Elektrik") }
    var amountText by remember { mutableStateOf("") }
    var paymentType by remember { mutableStateOf("Banka") }
    // The day, month and year fields start at today's date. monthValue runs from 1 to 12, so
    // subtracting 1 gives the matching 0-based index into months.
    var day by remember { mutableStateOf(now.dayOfMonth.toString()) }
    var month by remember { mutableStateOf(months[now.monthValue - 1]) }
    var year by remember { mutableStateOf(now.year.toString()) }
    var description by remember { mutableStateOf("") }
    var message by remember { mutableStateOf("") }
    var isSaving by remember { mutableStateOf(false) }
    // A non-null value means edit mode. It picks update over save and changes the button label.
    // Tapping a card sets it, and only a completed save or the deletion of that record clears it.
    var editingRecord by remember { mutableStateOf<ExpenseRecord?>(null) }
    // A non-null value shows the confirmation dialog below. Closing the dialog, the Cancel button
    // and either delete outcome all set it back to null.
    var recordToDelete by remember { mutableStateOf<ExpenseRecord?>(null) }

    // The dialog is emitted before the Scaffold, so it overlays the screen whenever a record is
    // queued for deletion.
    recordToDelete?.let { record ->
        AlertDialog(
            onDismissRequest = { recordToDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    if (!isSaving) {
                        // Setting the flag before the call makes a second tap on Delete do nothing
                        // and disables the save button until a callback clears it.
                        isSaving = true
                        // On success, every list entry with the same id is removed. Edit mode is
                        // left if the form held that record, although the field values stay in the
                        // form. On error, the dialog closes too and only a message remains.
                        repository.deleteExpense(
                            expense = record,
                            onSuccess = {
                                expenses.removeAll { item -> item.id == record.id }
                                if (editingRecord?.id == record.id) editingRecord = null
                                recordToDelete = null
                                isSaving = false
                                message = "Gider silindi ✓"
                            },
                            onError = { error ->
                                recordToDelete = null
                                isSaving = false
                                message = "Gider silinemedi: ${error.message ?: "Bilinmeyen hata"}"
                            }
                        )
                    }
                }) { Text(if (isSaving) "Siliniyor..." else "Sil", color = red) }
            },
            dismissButton = {
                TextButton(onClick = { recordToDelete = null }) { Text("İptal") }
            },
            title = { Text("Gideri Sil") },
            text = { Text("Bu gider kaydı silinsin mi?") }
        )
    }

    // The form, the status message and the recent list all share one LazyColumn, so the whole
    // screen scrolls together.
    Scaffold(
        topBar = { ScreenTopBar("Gider Ekle", onBack) },
        containerColor = background
    ) { inner ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(inner).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 14.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The form card is a single lazy item, so its fields stay together regardless of how
            // many expense cards follow.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text("Gider Türü", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = textDark)
                        // Changing the category clears any old status message, the same as typing
                        // in the amount field does.
                        ExpenseCategoryGrid(selected = category, onSelected = { category = it; message = "" })
                        // The raw text is kept as typed. The decimal keyboard does not limit what
                        // can be entered, so the text is checked only when the user saves.
                        OutlinedTextField(amountText, { amountText = it; message = "" }, modifier = Modifier.fillMaxWidth(), label = { Text("Tutar") }, placeholder = { Text("0,00") }, trailingIcon = { Text("₺") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
                        Text("Tarih", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = textDark)
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                            // Days 1 to 31 are offered for every month and nothing checks the day
                            // against the chosen month, so the strings are stored exactly as
                            // picked.
                            DropdownSelector(modifier = Modifier.weight(0.8f), label = "Gün", selected = day, options = (1..31).map { it.toString() }, onSelected = { day = it })
                            DropdownSelector(modifier = Modifier.weight(1.2f), label = "Ay", selected = month, options = months, onSelected = { month = it })
                            DropdownSelector(modifier = Modifier.weight(1.0f), label = "Yıl", selected = year, options = years, onSelected = { year = it })
                        }
                        Text("Ödeme Şekli", fontSize = 17.sp, fontWeight = FontWeight.Bold, color = textDark)
                        ExpensePaymentTypeSelector(selected = paymentType, onSelected = { paymentType = it })
                        // The description is optional and is trimmed when the record is built, so
                        // a blank entry is stored as an empty string.
                        OutlinedTextField(description, { description = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Açıklama") }, placeholder = { Text("İsteğe bağlı") }, singleLine = true)
                        Button(
                            onClick = {
                                if (!isSaving) {
                                    // Commas become dots before parsing. For example, "12,50"
                                    // becomes "12.50" and parses to 12.5. "1.234,5" becomes
                                    // "1.234.5", which gives null and shows the invalid-amount
                                    // message.
                                    val amount = amountText.replace(",", ".").toDoubleOrNull()
                                    // Text that cannot be parsed, zero and negative amounts are
                                    // all rejected before any repository call, and the form and
                                    // edit state stay as they are.
                                    if (amount == null || amount <= 0.0) {
                                        message = "Geçerli bir tutar girin."
                                    } else {
                                        // The value is copied into a local so that both callbacks
                                        // compare against the record being edited when Save was
                                        // pressed, even if another card is tapped before the
                                        // repository answers.
                                        val currentEditingRecord = editingRecord
                                        val record = if (currentEditingRecord == null) {
                                            ExpenseRecord(
                                                category = category,
                                                amount = amount,
                                                day = day,
                                                month = month,
                                                year = year,
                                                paymentType = paymentType,
                                                description = description.trim()
                                            )
                                        } else {
                                            // copy keeps the id and any fields the form does not
                                            // set, and that id is how onDone finds the entry to
                                            // replace.
                                            currentEditingRecord.copy(
                                                category = category,
                                                amount = amount,
                                                day = day,
                                                month = month,
                                                year = year,
                                                paymentType = paymentType,
                                                description = description.trim()
                                            )
                                        }
                                        // Set only once validation has passed, so an invalid
                                        // amount never locks the button.
                                        isSaving = true
                                        // The local list changes only after the repository reports
                                        // success. In edit mode an id no longer in the list
                                        // (deleted meanwhile) replaces nothing. Category, date and
                                        // payment type are kept for the next entry; only amount
                                        // and description are cleared, and only while the form
                                        // still holds the record that was saved.
                                        val onDone = {
                                            if (currentEditingRecord == null) {
                                                // The new record is appended at the end. The
                                                // newest-first sort uses list position as its final
                                                // tie-break, so it appears first among records with
                                                // the same date.
                                                expenses.add(record)
                                            } else {
                                                val index = expenses.indexOfFirst { item -> item.id == record.id }
                                                if (index >= 0) expenses[index] = record
                                            }
                                            if (editingRecord?.id == currentEditingRecord?.id) {
                                                amountText = ""
                                                description = ""
                                                editingRecord = null
                                            }
                                            isSaving = false
                                            message = if (currentEditingRecord == null) {
                                                "Gider başarıyla kaydedildi. ✓"
                                            } else {
                                                "Gider güncellendi ✓"
                                            }
                                        }
                                        // On error the form fields and editingRecord are left
                                        // alone, so the same values can be saved again straight
                                        // away.
                                        val onError = { error: Exception ->
                                            isSaving = false
                                            message = "Gider kaydedilemedi: ${error.message ?: "Bilinmeyen hata"}"
                                        }
                                        // The snapshot, not the live state, decides which call is
                                        // made, which matches the check inside onDone.
                                        if (currentEditingRecord == null) {
                                            repository.saveExpense(record, onSuccess = onDone, onError = onError)
                                        } else {
                                            repository.updateExpense(record, onSuccess = onDone, onError = onError)
                                        }
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth().height(56.dp),
                            enabled = !isSaving,
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = topBlue)
                        ) { Text(if (isSaving) "Kaydediliyor..." else if (editingRecord != null) "Değişiklikleri Kaydet" else "Gideri Kaydet", fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color.White) }
                    }
                }
            }
            // The color is chosen by the ✓ mark. Only the success messages contain it, so
            // validation and error texts show in red.
            if (message.isNotBlank()) item { Text(message, color = if (message.contains("✓")) green else red, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }

            item {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text("Son Giderler", fontSize = 19.sp, fontWeight = FontWeight.Bold, color = textDark, modifier = Modifier.weight(1f))
                    // The count covers the whole list, not just the ten entries shown below.
                    Text("${expenses.size} kayıt", color = secondaryText, fontSize = 13.sp)
                }
            }
            // Newest ten by date; on equal dates the later entry comes first
            val latestExpenses = expenses.withIndex()
                .sortedWith(
                    compareByDescending<IndexedValue<ExpenseRecord>> { it.value.year.toIntOrNull() ?: 0 }
                        .thenByDescending { months.indexOf(it.value.month) }
                        .thenByDescending { it.value.day.toIntOrNull() ?: 0 }
                        .thenByDescending { it.index }
                )
                .take(10)
                .map { it.value }
            // Cards are keyed by record id. Compose lazy lists need unique keys, so the ids in the
            // shown ten must not repeat.
            items(latestExpenses, key = { it.id }) { item ->
                Card(
                    modifier = Modifier.fillMaxWidth().clickable {
                        // Tapping a card copies every field into the form and switches to edit
                        // mode. The amount goes through Double.toString, so 12.5 becomes "12.5",
                        // which the save step parses back as it is.
                        editingRecord = item
                        category = item.category
                        amountText = item.amount.toString()
                        day = item.day
                        month = item.month
                        year = item.year
                        paymentType = item.paymentType
                        description = item.description
                        message = ""
                    },
                    shape = RoundedCornerShape(10.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White)
                ) {
                    Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Blank parts are dropped before joining, so a record with no description
                        // has no trailing " • ".
                        Column(Modifier.weight(1f)) { Text(item.category, fontWeight = FontWeight.Bold, color = textDark); Text(listOf(item.day, item.month, item.year, item.paymentType, item.description).filter { it.isNotBlank() }.joinToString(" • "), color = secondaryText, fontSize = 13.sp) }
                        // The amount is shown with Double's default formatting, so 12.5 appears as
                        // "12.5 ₺" and 100.0 as "100.0 ₺".
                        Text("${item.amount} ₺", fontWeight = FontWeight.Bold, color = red)
                        // This only queues the record. Nothing is deleted until the dialog is
                        // confirmed.
                        TextButton(onClick = { recordToDelete = item }) { Text("Sil", color = red) }
                    }
                }
            }
        }
    }
}

/**
 * Lays the fixed categories out in two rows of four and three. Every button has weight 1f, so the
 * three in the second row come out wider than the four above them.
 */
@Composable fun ExpenseCategoryGrid(selected: String, onSelected:(String)->Unit){
    val rowGap = 7.dp
    // The selection is matched by exact string, so a value outside these lists, such as a stored
    // category that is no longer offered, highlights no button.
    val firstRow = listOf("Elektrik", "Su", "Temizlik", "Asansör")
    val secondRow = listOf("Bakım", "Sigorta", "Diğer")

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        firstRow.forEach { title ->
            ExpenseCategoryButton(
                title = title,
                selected = selected == title,
                modifier = Modifier.weight(1f),
                onClick = { onSelected(title) }
            )
        }
    }

    // These children are placed straight into the caller's Column. With the form's 12.dp spacedBy,
    // this 7.dp Spacer adds to a 12.dp gap on each side of it.
    Spacer(Modifier.height(rowGap))

    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        secondRow.forEach { title ->
            ExpenseCategoryButton(
                title = title,
                selected = selected == title,
                modifier = Modifier.weight(1f),
                onClick = { onSelected(title) }
            )
        }
    }
}

@Composable
private fun ExpenseCategoryButton(
    title: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
){
    // The fixed 52.dp height keeps every tile the same size whatever the width, and the selected
    // tile switches to the light-blue fill with bold blue text.
    Card(
        modifier = modifier.height(52.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) lightBlue else Color(0xFFF5F7F9))
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(
                title,
                color = if (selected) topBlue else secondaryText,
                fontSize = 16.sp,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Offers two fixed options matched by exact string against the current value, which the form
 * starts at "Banka". Tapping a tile reports its title and does not clear the status message.
 */
@Composable private fun ExpensePaymentTypeSelector(selected: String, onSelected:(String)->Unit){
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
        listOf("Banka", "Nakit").forEach { title ->
            Card(modifier = Modifier.weight(1f).height(52.dp).clickable { onSelected(title) }, shape = RoundedCornerShape(11.dp), colors = CardDefaults.cardColors(containerColor = if (selected == title) lightBlue else Color(0xFFF5F7F9))) { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(title, color = if (selected == title) topBlue else secondaryText, fontSize = 17.sp, fontWeight = FontWeight.Bold) } }
        }
    }
}

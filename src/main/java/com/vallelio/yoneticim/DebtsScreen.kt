/*
 * Shows the building's unpaid debts with their total and lets the user add or edit a debt in an
 * inline form, pay one, or delete one after confirmation. The form fields, dialog targets and busy
 * flags are all remembered state in DebtsScreen; editingDebt decides whether a save creates a
 * record or updates one. Every change goes through FirestoreRepository first, and the caller's
 * debts and expenses lists are changed only inside the success callbacks, so they follow what
 * storage accepted. Paying runs through DebtPaymentDialog, which only collects a method and a
 * date; DebtsScreen marks the debt paid and builds the matching expense record.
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

import java.text.NumberFormat
import java.time.LocalDate
import java.util.Locale

@Composable
fun DebtsScreen(
    debts: MutableList<DebtRecord>,
    expenses: MutableList<ExpenseRecord>,
    onBack: () -> Unit
) {
    // Remembered so one repository instance is kept across recompositions instead of a new one
    // being built on every redraw.
    val repository = remember { FirestoreRepository() }
    // Read on each recomposition and used only for the form defaults and the year range.
    val today = LocalDate.now()
    // Dates are stored as these month-name strings rather than numbers; index monthValue - 1 maps
    // a LocalDate month, so month 3 gives index 2, "Mart".
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    // Eleven year strings centred on the current year, from year - 5 to year + 5.
    val years = ((today.year - 5)..(today.year + 5)).map { it.toString() }
    // All 31 days are offered whatever month is chosen.
    val days = (1..31).map { it.toString() }

    // Controls whether the add or edit form item is in the list.
    var showForm by remember { mutableStateOf(false) }
    var title by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("Elektrik") }
    var amount by remember { mutableStateOf("") }
    var day by remember { mutableStateOf(today.dayOfMonth.toString()) }
    var month by remember { mutableStateOf(months[today.monthValue - 1]) }
    var year by remember { mutableStateOf(today.year.toString()) }
    var notes by remember { mutableStateOf("") }
    // A single status line shared by save, payment and delete; every success text carries "✓",
    // which the message row uses to choose green over red.
    var message by remember { mutableStateOf("") }
    // Set by both the form save and the delete dialog, so either one disables the other's buttons
    // while a request is running.
    var isSaving by remember { mutableStateOf(false) }
    // A non-null value shows the payment dialog for that debt.
    var paymentTarget by remember { mutableStateOf<DebtRecord?>(null) }
    // A non-null value makes the form update this record through updateDebt instead of creating
    // one, and switches the save button label.
    var editingDebt by remember { mutableStateOf<DebtRecord?>(null) }
    // A non-null value shows the delete confirmation dialog.
    var deleteTarget by remember { mutableStateOf<DebtRecord?>(null) }
    // Id of the debt whose payment request is running; while set, every row's buttons and the add
    // button are disabled and that row reads "Ödeniyor...".
    var payingDebtId by remember { mutableStateOf<String?>(null) }

    // Paid debts stay in the list with isPaid true, so this filter is what removes them from the
    // count, the total and the rows.
    val activeDebts = debts.filter { !it.isPaid }
    // Sums the Double amounts of unpaid debts only, so debts of 120.5 and 79.5 give 200.0.
    val total = activeDebts.sumOf { it.amount }
    // A Turkish-locale currency formatter, remembered so it is built once rather than on every
    // recomposition.
    val money = remember { NumberFormat.getCurrencyInstance(Locale("tr", "TR")) }

    Scaffold(
        topBar = { ScreenTopBar("Borçlar", onBack) },
        containerColor = Color(0xFFF0F6FC)
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 28.dp, top = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // The summary card: total open debt, number of open debts, and the button that opens
            // or closes the form.
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(17.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFDCECF8))
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(18.dp)) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text("Toplam Borç", color = secondaryText, fontSize = 14.sp)
                            Text(money.format(total), color = red, fontSize = 29.sp, fontWeight = FontWeight.Bold)
                            Text("${activeDebts.size} açık borç", color = textDark, fontSize = 14.sp)
                        }
                        // Clicks are ignored while a save, delete or payment is running, the same
                        // condition that also disables the button.
                        Button(
                            onClick = {
                                if (isSaving || payingDebtId != null) return@Button
                                if (showForm) {
                                    // Closing clears the text fields and leaves edit mode, but
                                    // keeps the category and date; they are reset only when the
                                    // form is opened again.
                                    showForm = false
                                    editingDebt = null
                                    title = ""
                                    amount = ""
                                    notes = ""
                                } else {
                                    // Opening from here always starts a new debt with default
                                    // values, even if the last form was an edit.
                                    editingDebt = null
                                    title = ""
                                    category = "Elektrik"
                                    amount = ""
                                    day = today.dayOfMonth.toString()
                                    month = months[today.monthValue - 1]
                                    year = today.year.toString()
                                    notes = ""
                                    message = ""
                                    showForm = true
                                }
                            },
                            enabled = !isSaving && payingDebtId == null,
                            colors = ButtonDefaults.buttonColors(containerColor = topBlue),
                            shape = RoundedCornerShape(11.dp)
                        ) {
                            Text(if (showForm) "Kapat" else "+ Borç Ekle", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }

            if (showForm) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(15.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFF1F5F9)),
                        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)
                    ) {
                        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // Typing clears the status message so an old error does not stay next
                            // to corrected input.
                            OutlinedTextField(
                                value = title,
                                onValueChange = { title = it; message = "" },
                                label = { Text("Borç adı") },
                                placeholder = { Text("Örn. Elektrik faturası") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth()
                            )
                            Text("Tür", color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            // Writes the chosen category straight into the form state.
                            DebtCategoryGrid(category) { category = it }
                            // The decimal keyboard only suggests digits; the text is kept raw and
                            // parsed only when the user saves.
                            OutlinedTextField(
                                value = amount,
                                onValueChange = { amount = it; message = "" },
                                label = { Text("Tutar") },
                                trailingIcon = { Text("TL") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth(),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                            )
                            // The due date is three separate strings, so no check is made that,
                            // for example, day 31 exists in the chosen month.
                            Text("Son Ödeme Tarihi", color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp), verticalAlignment = Alignment.Top) {
                                // The weights 0.8, 1.2 and 1 give the month dropdown the most
                                // width, since month names are longer than the numbers.
                                DropdownSelector(Modifier.weight(0.8f), "Gün", day, days) { day = it }
                                DropdownSelector(Modifier.weight(1.2f), "Ay", month, months) { month = it }
                                DropdownSelector(Modifier.weight(1f), "Yıl", year, years) { year = it }
                            }
                            // Unlike the other fields, editing the note does not clear the status
                            // message.
                            OutlinedTextField(
                                value = notes,
                                onValueChange = { notes = it },
                                label = { Text("Açıklama") },
                                singleLine = true,
                                modifier = Modifier.fillMaxWidth()
                            )
                            // Validates the input, builds a new record or a copy of the one being
                            // edited, then calls the repository and updates the local list only in
                            // onSuccess.
                            Button(
                                enabled = !isSaving,
                                onClick = {
                                    if (isSaving) return@Button
                                    val parsed = amount.replace(",", ".").toDoubleOrNull()
                                    if (title.isBlank()) {
                                        // The title is checked first, so a blank title is reported
                                        // even when the amount is also invalid.
                                        message = "Borç adını yazın."
                                        return@Button
                                    }
                                    if (parsed == null || parsed <= 0.0) {
                                        // The amount was read with comma turned into dot, so
                                        // "12,50" becomes 12.5; empty text, letters, "0" and
                                        // negative values all end here.
                                        message = "Geçerli bir tutar girin."
                                        return@Button
                                    }

                                    val baseDebt = editingDebt
                                    val debt = if (baseDebt == null) DebtRecord(
                                        title = title.trim(),
                                        category = category,
                                        amount = parsed,
                                        day = day,
                                        month = month,
                                        year = year,
                                        note = notes.trim()
                                    ) else baseDebt.copy(
                                        title = title.trim(),
                                        category = category,
                                        amount = parsed,
                                        day = day,
                                        month = month,
                                        year = year,
                                        note = notes.trim()
                                    )

                                    isSaving = true
                                    val onSuccess = {
                                        if (baseDebt == null) {
                                            // A new record is added to the local list only after
                                            // the repository reports success.
                                            debts.add(debt)
                                        } else {
                                            // An edited record replaces the entry with the same
                                            // id; if that entry is gone, index is -1 and nothing
                                            // changes.
                                            val index = debts.indexOfFirst { it.id == debt.id }
                                            if (index >= 0) debts[index] = debt
                                        }
                                        title = ""
                                        amount = ""
                                        notes = ""
                                        editingDebt = null
                                        showForm = false
                                        isSaving = false
                                        message = if (baseDebt == null) "Borç başarıyla kaydedildi. ✓" else "Borç güncellendi. ✓"
                                    }
                                    val onError = { e: Exception ->
                                        isSaving = false
                                        message = "Borç kaydedilemedi: ${e.message ?: "Bilinmeyen hata"}"
                                    }

                                    if (baseDebt == null) {
                                        // New debts go to saveDebt and edits go to updateDebt,
                                        // chosen by whether the form was opened from a row's
                                        // Düzenle button.
                                        repository.saveDebt(debt, onSuccess, onError)
                                    } else {
                                        // On error, onError only clears isSaving and shows the
                                        // message, so the form stays open with its values for
                                        // another try.
                                        repository.updateDebt(debt, onSuccess, onError)
                                    }
                                },
                                colors = ButtonDefaults.buttonColors(containerColor = topBlue),
                                modifier = Modifier.fillMaxWidth().height(50.dp),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                // "Kaydediliyor..." while saving, otherwise the label depends on
                                // whether a record is being edited.
                                Text(if (isSaving) "Kaydediliyor..." else if (editingDebt != null) "Değişiklikleri Kaydet" else "Borcu Kaydet", color = Color.White, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }

            // Shown only when a message is set; the "✓" check picks the colour.
            if (message.isNotBlank()) {
                item {
                    Text(
                        text = message,
                        color = if (message.contains("✓")) green else red,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.padding(horizontal = 4.dp)
                    )
                }
            }

            // Shows the empty text when no unpaid debts exist, even if paid ones remain in the
            // list.
            if (activeDebts.isEmpty()) {
                item { Text("Henüz borç yok", color = secondaryText) }
            } else {
                item { Text("Açık Borçlar", color = textDark, fontSize = 16.sp, fontWeight = FontWeight.Bold) }
                // Rows are keyed by debt id so they keep their identity as items are added or
                // removed; Compose requires these keys to be unique.
                items(activeDebts, key = { it.id }) { debt ->
                    val busy = isSaving || payingDebtId != null
                    // busy is worked out per row so all three action buttons lock together during
                    // any running request.
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            Text(debt.title, color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            // The due date is shown as the stored strings, for example "15 Mart"
                            // followed by the year.
                            Text("${debt.category} • Son ödeme: ${debt.day} ${debt.month} ${debt.year}", color = secondaryText, fontSize = 12.sp)
                            if (debt.note.isNotBlank()) {
                                Text(debt.note, color = secondaryText, fontSize = 12.sp)
                            }
                            // Uses the currency formatter, so fractions are shown here, unlike the
                            // payment dialog's whole-number amount.
                            Text(money.format(debt.amount), color = red, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                                // Only opens the payment dialog; nothing is saved until the dialog
                                // is confirmed.
                                TextButton(enabled = !busy, onClick = { paymentTarget = debt }) {
                                    Text(if (payingDebtId == debt.id) "Ödeniyor..." else "Öde", color = green)
                                }
                                // The amount goes back into the form through toString, so 150.0
                                // shows as "150.0" and parses back to the same value on save.
                                TextButton(
                                    enabled = !busy,
                                    onClick = {
                                        // Load the debt into the form for editing
                                        editingDebt = debt
                                        title = debt.title
                                        category = debt.category
                                        amount = debt.amount.toString()
                                        day = debt.day
                                        month = debt.month
                                        year = debt.year
                                        notes = debt.note
                                        message = ""
                                        showForm = true
                                    }
                                ) { Text("Düzenle", color = topBlue) }
                                // Only records which debt to delete; the confirmation dialog below
                                // does the removal.
                                TextButton(enabled = !busy, onClick = { deleteTarget = debt }) {
                                    Text("Sil", color = red)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Shown while paymentTarget is set; dismissing is ignored once a payment has started. On
    // confirm it makes a paid copy of the debt and an expense with the debt's category, amount and
    // title and the chosen method and date, then sends both through markDebtPaidBundle. On success
    // the debt is replaced by its paid copy, which takes it out of the open list, and the expense
    // is added. On error only the busy flag is cleared, so the dialog stays open for another try.
    paymentTarget?.let { target ->
        DebtPaymentDialog(
            debt = target,
            onDismiss = { if (payingDebtId == null) paymentTarget = null },
            onConfirm = { method, payDay, payMonth, payYear ->
                if (payingDebtId != null) return@DebtPaymentDialog
                val paidDebt = target.copy(isPaid = true)
                val expense = ExpenseRecord(
                    category = target.category,
                    amount = target.amount,
                    day = payDay,
                    month = payMonth,
                    year = payYear,
                    paymentType = method,
                    description = target.title
                )
                payingDebtId = target.id
                repository.markDebtPaidBundle(
                    paidDebt = paidDebt,
                    expense = expense,
                    onSuccess = {
                        val index = debts.indexOfFirst { it.id == target.id }
                        if (index >= 0) debts[index] = paidDebt
                        if (editingDebt?.id == target.id) editingDebt = paidDebt
                        expenses.add(expense)
                        payingDebtId = null
                        paymentTarget = null
                        message = "Borç ödendi ve gider başarıyla kaydedildi. ✓"
                    },
                    onError = { error ->
                        payingDebtId = null
                        message = "Borç ödenemedi: ${error.message ?: "Bilinmeyen hata"}"
                    }
                )
            }
        )
    }

    // Dismissing is blocked while isSaving is true. On success every entry with the target id is
    // removed from the local list. On error the dialog still closes and the reason appears in the
    // status line.
    deleteTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { if (!isSaving) deleteTarget = null },
            title = { Text("Borç sil", color = textDark, fontWeight = FontWeight.Bold) },
            text = { Text("\"${target.title}\" borç kaydı kalıcı olarak silinecek. Devam edilsin mi?", color = secondaryText) },
            confirmButton = {
                TextButton(
                    onClick = {
                        if (isSaving) return@TextButton
                        isSaving = true
                        repository.deleteDebt(
                            debt = target,
                            onSuccess = {
                                debts.removeAll { it.id == target.id }
                                if (editingDebt?.id == target.id) {
                                    // If the form was editing the deleted debt it is closed, so a
                                    // later save cannot send updateDebt for a record that no
                                    // longer exists.
                                    editingDebt = null
                                    showForm = false
                                }
                                isSaving = false
                                deleteTarget = null
                                message = "Borç silindi ✓"
                            },
                            onError = { error ->
                                isSaving = false
                                deleteTarget = null
                                message = "Borç silinemedi: ${error.message ?: "Bilinmeyen hata"}"
                            }
                        )
                    }
                ) { Text(if (isSaving) "Siliniyor..." else "Sil", color = red) }
            },
            dismissButton = { TextButton(onClick = { if (!isSaving) deleteTarget = null }) { Text("Vazgeç") } }
        )
    }
}

/**
 * Collects a payment method and payment date and hands them to onConfirm; it calls no repository
 * itself. Its state lives in the dialog, which leaves composition when paymentTarget is cleared,
 * so each time it opens it starts at "Banka" and today's date. The confirm button itself is never
 * disabled; repeat confirms are stopped by the caller's payingDebtId check.
 */
@Composable
private fun DebtPaymentDialog(
    debt: DebtRecord,
    onDismiss: () -> Unit,
    onConfirm: (method: String, day: String, month: String, year: String) -> Unit
) {
    // Builds the same month, year and day lists as DebtsScreen, so a payment date is stored in the
    // same string format as a due date.
    val today = LocalDate.now()
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    val years = ((today.year - 5)..(today.year + 5)).map { it.toString() }
    val days = (1..31).map { it.toString() }

    // Defaults to bank payment; the choice becomes the expense's paymentType.
    var method by remember { mutableStateOf("Banka") }
    var day by remember { mutableStateOf(today.dayOfMonth.toString()) }
    var month by remember { mutableStateOf(months[today.monthValue - 1]) }
    var year by remember { mutableStateOf(today.year.toString()) }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(onClick = { onConfirm(method, day, month, year) }, colors = ButtonDefaults.buttonColors(containerColor = topBlue)) {
                Text("Öde")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Vazgeç") } },
        title = { Text("Borç ödeme", color = textDark, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(debt.title, color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                // toInt drops the fraction, so an amount of 149.9 reads "149 TL" here while the
                // expense still records 149.9.
                Text("${debt.amount.toInt()} TL", color = red, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                Text("Ödeme Şekli", color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                // Limits the method to the two listed values.
                ChoiceRow(listOf("Banka", "Nakit"), method) { method = it }
                Text("Ödeme Tarihi", color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    DropdownSelector(Modifier.weight(0.8f), "Gün", day, days) { day = it }
                    DropdownSelector(Modifier.weight(1.2f), "Ay", month, months) { month = it }
                    DropdownSelector(Modifier.weight(1f), "Yıl", year, years) { year = it }
                }
                Text("Ödeme onaylandığında borç kapanır ve aynı tutar otomatik olarak gider kaydına işlenir.", color = secondaryText, fontSize = 11.sp, lineHeight = 16.sp)
            }
        }
    )
}

/**
 * Shows seven fixed categories: the first four in the top row and the other three in a second row.
 * Each button has weight 1f, so the three lower buttons come out wider than the four upper ones.
 * Selection compares strings, so a stored category that is not in this list highlights no button.
 */
@Composable
private fun DebtCategoryGrid(selected: String, onSelected: (String) -> Unit) {
    // "Elektrik" here matches the form's default category, so a new debt starts with a button
    // already highlighted.
    val items = listOf("Elektrik", "Su", "Temizlik", "Asansör", "Bakım", "Sigorta", "Diğer")
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        items.take(4).forEach { DebtCategoryButton(it, selected == it, Modifier.weight(1f)) { onSelected(it) } }
    }
    // Adds a 7 dp gap between the two rows of buttons.
    Spacer(Modifier.height(7.dp))
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
        items.drop(4).forEach { DebtCategoryButton(it, selected == it, Modifier.weight(1f)) { onSelected(it) } }
    }
}

/**
 * A clickable Card that switches to light blue with bold blue text when isSelected is true; the
 * given modifier is applied first, so each row's weight sets the width.
 */
@Composable
private fun DebtCategoryButton(title: String, isSelected: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The fixed 52 dp height keeps every button the same size whether its label takes one line or
    // two.
    Card(
        modifier = modifier.height(52.dp).clickable { onClick() },
        shape = RoundedCornerShape(10.dp),
        colors = CardDefaults.cardColors(containerColor = if (isSelected) lightBlue else Color(0xFFF5F7F9))
    ) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Up to two centred lines let longer category names wrap inside the narrow weighted
            // buttons.
            Text(title, color = if (isSelected) topBlue else secondaryText, fontSize = 14.sp, fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium, textAlign = TextAlign.Center, maxLines = 2)
        }
    }
}

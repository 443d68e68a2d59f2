/*
 * Runs the receivables screen. It loads apartments, dues and manual receivables through
 * FirestoreRepository and merges dues that still have a balance with all manual receivables into
 * one searchable list of ReceivableUiItem. From there the user can add manual receivables, record
 * collections against them, view their collection history and delete one or several receivables.
 * The dialogs share selectedManualReceivable, isSaving and message. Each repository call sets
 * isSaving first and clears it in both its success and failure callbacks, which disables the
 * buttons in between. Local lists change only in success callbacks, so the screen reflects only
 * writes that the repository reported as done.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.util.UUID

/**
 * One row of the receivables list: an unpaid due (automatic) or a manual receivable. The key is
 * what the row is selected by.
 */
data class ReceivableUiItem(
    val key: String,
    val title: String,
    val detail: String,
    val amount: Double,
    val paidAmount: Double,
    val due: DueRecord? = null,
    val manualReceivable: ManualReceivableRecord? = null
) {
    /**
     * Clamped at zero, so overpayment never shows as negative: for example, amount 100 with paid
     * 120 gives 0.
     */
    val remaining: Double get() = (amount - paidAmount).coerceAtLeast(0.0)
}

/** The card body of a receivable row: selection, amounts and, for manual receivables, its buttons. */
fun ReceivableItemCardContent(
    item: ReceivableUiItem,
    selectedKeys: SnapshotStateList<String>,
    eligibleKeys: Set<Any>,
    isSaving: MutableState<Boolean>,
    selectedManualReceivable: MutableState<ManualReceivableRecord?>,
    collectionAmount: MutableState<String>,
    showCollectionDialog: MutableState<Boolean>,
    message: MutableState<String>,
    showCollectionHistory: MutableState<Boolean>,
    showDeleteDialog: MutableState<Boolean>
): @Composable ColumnScope.() -> Unit = {
    Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Only records with nothing collected can be deleted, so only they can be chosen.
        if (item.key in eligibleKeys) {
            // The checkbox is disabled while a save or delete is running, so the selection cannot
            // change under a pending bulk delete.
            Checkbox(
                checked = item.key in selectedKeys,
                onCheckedChange = SelectedKeyToggle(selectedKeys, item.key),
                enabled = !isSaving.value
            )
        }
        // weight(1f) gives the text column all the width left next to the optional checkbox.
        Column(Modifier.weight(1f)) {
            Text(item.title, color = textDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Text(item.detail, color = secondaryText, fontSize = 13.sp)
            Text("Tutar: ${item.amount} TL • Tahsil edilen: ${item.paidAmount} TL", color = secondaryText, fontSize = 13.sp)
            // Red while anything is left, green once remaining reaches 0.
            Text("Kalan: ${item.remaining} TL", color = if (item.remaining > 0.0) red else green, fontWeight = FontWeight.Bold)
        }
    }
    if (item.manualReceivable != null) {
        // Only manual receivables get per-row actions; due rows can only be selected for bulk
        // deletion.
        Row(Modifier.fillMaxWidth().padding(horizontal = 4.dp), horizontalArrangement = Arrangement.End) {
            TextButton(
                onClick = ShowCollectionAction(item, selectedManualReceivable, collectionAmount, showCollectionDialog, message),
                enabled = !isSaving.value,
                content = rowCollectLabel
            )
            // History stays enabled while saving, unlike the collect and delete buttons.
            TextButton(onClick = ShowHistoryAction(item, selectedManualReceivable, showCollectionHistory, message), content = rowHistoryLabel)
            TextButton(
                onClick = ShowDeleteAction(item, selectedManualReceivable, showDeleteDialog, message),
                enabled = !isSaving.value,
                content = rowDeleteLabel
            )
        }
    }
}

/**
 * Block "A", blank type and number "5" give "A Blok · Daire 5"; a blank block gives "Daire 5". The
 * same text is used as the apartment picker's value and for the reverse lookup when one is picked.
 */
private fun apartmentLabel(apartment: ApartmentRecord) =
    "${apartment.block.trim().let { if (it.isBlank()) "" else "$it Blok · " }}${apartment.type.ifBlank { "Daire" }.trim()} ${apartment.number.trim()}"

/**
 * Keeps all screen state locally and writes through the repository. incomes belongs to the caller
 * and is appended to when a collection is saved.
 */
@Composable
fun ReceivablesScreen(incomes: MutableList<IncomeRecord>, onBack: () -> Unit) {
    // Remembered, so recompositions reuse one repository instead of creating one on every pass.
    val repository = remember { FirestoreRepository() }
    val today = LocalDate.now()
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    // Eleven years centred on today, for example 2020 to 2030 when the current year is 2025.
    val years = (today.year - 5..today.year + 5).map { it.toString() }
    val days = (1..31).map { it.toString() }
    val sourceTypes = listOf("Kişi", "Firma", "Bağımsız Bölüm", "Diğer")
    val categories = listOf("Kira", "Ortak Alan", "Faiz", "Bağış", "Diğer")

    val dues = remember { mutableStateListOf<DueRecord>() }
    val apartments = remember { mutableStateListOf<ApartmentRecord>() }
    val manualReceivables = remember { mutableStateListOf<ManualReceivableRecord>() }
    var loading by remember { mutableStateOf(true) }
    // Kept as MutableState rather than a delegate, because helper functions such as
    // ReceivableItemCardContent receive it and write to it.
    val message = remember { mutableStateOf("") }
    val isSaving = remember { mutableStateOf(false) }
    val selectedManualReceivable = remember { mutableStateOf<ManualReceivableRecord?>(null) }
    val showActionsDialog = remember { mutableStateOf(false) }
    val showCollectionDialog = remember { mutableStateOf(false) }
    val showCollectionHistory = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }
    var showBulkDelete by remember { mutableStateOf(false) }
    val collectionAmount = remember { mutableStateOf("") }
    var collectionPaymentType by remember { mutableStateOf("Banka") }
    val cancellingIncomeId = remember { mutableStateOf<String?>(null) }
    val selectedKeys = remember { mutableStateListOf<String>() }
    var search by remember { mutableStateOf("") }

    var sourceType by remember { mutableStateOf("Kişi") }
    var sourceName by remember { mutableStateOf("") }
    var sourceApartmentId by remember { mutableStateOf("") }
    var category by remember { mutableStateOf("Diğer") }
    var amount by remember { mutableStateOf("") }
    var day by remember { mutableStateOf(today.dayOfMonth.toString()) }
    // monthValue is 1-based, so March gives index 2, which is "Mart".
    var month by remember { mutableStateOf(months[today.monthValue - 1]) }
    var year by remember { mutableStateOf(today.year.toString()) }
    var note by remember { mutableStateOf("") }

    // Runs once when the screen enters composition. pending counts the three loads, and each
    // success or failure calls loaded() once. The spinner therefore ends only after all three have
    // reported, even if some failed; when several fail, the last error message wins.
    LaunchedEffect(Unit) {
        var pending = 3
        val loaded = { if (--pending == 0) loading = false }
        val failed: (Exception) -> Unit = { message.value = "Alacaklar yüklenemedi: ${it.message ?: "Bilinmeyen hata"}"; loaded() }
        repository.loadApartments({ apartments.clear(); apartments.addAll(it); loaded() }, failed)
        repository.loadDues({ dues.clear(); dues.addAll(it); loaded() }, failed)
        repository.loadManualReceivables({ manualReceivables.clear(); manualReceivables.addAll(it); loaded() }, failed)
    }

    // Maps each apartment's id to its display label, so due rows can show a readable title;
    // unknown ids fall back to "Daire".
    val labels = apartments.associate { apartmentId(it) to apartmentLabel(it) }
    // Dues create receivables of their own while something is left to pay; manual receivables stay
    // listed, so their collections can still be seen and cancelled.
    val items = dues.filter { it.amount - it.paidAmount > 0.000001 }.map { due ->
        ReceivableUiItem(
            key = "due_${due.apartmentId}_${due.year}_${due.month}",
            title = labels[due.apartmentId] ?: "Daire",
            detail = "Aidat • ${due.month} ${due.year}",
            amount = due.amount,
            paidAmount = due.paidAmount,
            due = due
        )
    } + manualReceivables.map { record ->
        ReceivableUiItem(
            key = "manual_${record.id}",
            title = record.sourceName,
            detail = listOf(record.sourceType, record.category, "${record.day} ${record.month} ${record.year}", record.note)
                .filter { it.isNotBlank() }.joinToString(" • "),
            amount = record.amount,
            paidAmount = record.paidAmount,
            manualReceivable = record
        )
    }
    // Typed as Set<Any> to match the parameter it is passed to; it contains only String keys.
    val eligibleKeys: Set<Any> = items.filter { it.paidAmount <= 0.0 }.map { it.key }.toSet()
    val query = search.trim()
    // Case-insensitive match on title or detail; a blank query shows every item. eligibleKeys and
    // bulk deletion work on items, not on shown.
    val shown = items.filter { query.isEmpty() || it.title.contains(query, true) || it.detail.contains(query, true) }

    Scaffold(topBar = { ScreenTopBar("Alacaklar", onBack) }, containerColor = background) { padding ->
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
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("Manuel Alacak Ekle", color = textDark, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                        // Changing the source type clears the name and apartment id, so an
                        // apartment id picked earlier is never saved with a typed-in name.
                        DropdownSelector(Modifier.fillMaxWidth(), "Kaynak Türü", sourceType, sourceTypes) {
                            sourceType = it; sourceName = ""; sourceApartmentId = ""
                        }
                        if (sourceType == "Bağımsız Bölüm") {
                            DropdownSelector(Modifier.fillMaxWidth(), "Daire", sourceName, apartments.map(::apartmentLabel)) { label ->
                                sourceName = label
                                // Finds the apartment whose label equals the picked one; if two
                                // apartments share a label, the first one wins. No match leaves
                                // the id empty.
                                sourceApartmentId = apartments.firstOrNull { apartmentLabel(it) == label }?.let(::apartmentId).orEmpty()
                            }
                        } else {
                            OutlinedTextField(
                                value = sourceName,
                                onValueChange = { sourceName = it; message.value = "" },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Kaynak Adı") },
                                singleLine = true
                            )
                        }
                        DropdownSelector(Modifier.fillMaxWidth(), "Kategori", category, categories) { category = it }
                        OutlinedTextField(
                            value = amount,
                            onValueChange = { amount = it; message.value = "" },
                            modifier = Modifier.fillMaxWidth(),
                            label = receivableAmountLabel,
                            trailingIcon = receivableCurrencySuffix,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                            singleLine = true
                        )
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                            DropdownSelector(Modifier.weight(0.8f), "Gün", day, days) { day = it }
                            DropdownSelector(Modifier.weight(1.2f), "Ay", month, months) { month = it }
                            DropdownSelector(Modifier.weight(1.0f), "Yıl", year, years) { year = it }
                        }
                        OutlinedTextField(
                            value = note,
                            onValueChange = { note = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = receivableDescriptionLabel,
                            placeholder = receivableOptionalPlaceholder,
                            singleLine = true
                        )
                        Button(
                            onClick = {
                                val numericAmount = amount.replace(",", ".").toDoubleOrNull()
                                when {
                                    // Checks run in this order, so a missing source is reported
                                    // before a bad amount.
                                    sourceName.isBlank() -> message.value = "Alacağın kaynağını girin."
                                    // A comma is accepted as the decimal point, so "12,5" becomes
                                    // 12.5. "NaN" and "Infinity" also parse, but isFinite rejects
                                    // them.
                                    numericAmount == null || numericAmount <= 0 || !numericAmount.isFinite() -> message.value = "Geçerli bir tutar girin."
                                    else -> {
                                        val record = ManualReceivableRecord(
                                            sourceType = sourceType, sourceName = sourceName.trim(), apartmentId = sourceApartmentId,
                                            category = category, amount = numericAmount, day = day, month = month, year = year, note = note.trim()
                                        )
                                        isSaving.value = true
                                        repository.saveManualReceivable(record, {
                                            // The record is appended locally only after the
                                            // repository confirms the save. Source type, category
                                            // and date are kept for the next entry; the name,
                                            // amount and note are cleared.
                                            manualReceivables += record
                                            sourceName = ""; sourceApartmentId = ""; amount = ""; note = ""
                                            isSaving.value = false
                                            message.value = "Alacak eklendi ✓"
                                        }, { e ->
                                            isSaving.value = false
                                            message.value = "Alacak kaydedilemedi: ${e.message ?: "Bilinmeyen hata"}"
                                        })
                                    }
                                }
                            },
                            modifier = Modifier.fillMaxWidth().height(52.dp),
                            enabled = !isSaving.value,
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = topBlue)
                        ) {
                            Text(if (isSaving.value) "Kaydediliyor..." else "Alacak Ekle", color = Color.White, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
            item(content = receivablesHint)
            if (message.value.isNotBlank()) {
                // Success messages end with ✓, and that mark alone picks green over red.
                item { Text(message.value, color = if (message.value.contains("✓")) green else red, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
            }
            item {
                OutlinedTextField(
                    value = search,
                    onValueChange = { search = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = receivableSearchPlaceholder,
                    singleLine = true
                )
            }
            // Shown only while something is selected; the label shows the selection count.
            if (selectedKeys.isNotEmpty()) {
                item {
                    Button(
                        onClick = { showBulkDelete = true },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isSaving.value,
                        colors = ButtonDefaults.buttonColors(containerColor = red)
                    ) { Text("Seçilen Alacakları Sil (${selectedKeys.size})", color = Color.White) }
                }
            }
            when {
                // Checks run in order: loading first, then no receivables at all, and only then no
                // match for the search.
                loading -> item { LoadingScreen() }
                items.isEmpty() -> item(content = noOpenReceivablesCard)
                shown.isEmpty() -> item(content = noMatchingReceivablesText)
                else -> items(
                    shown.size,
                    key = ReceivablesKeyAt({ it.key }, shown),
                    contentType = ReceivablesContentTypeAt(ReceivablesNullContentType, shown)
                ) { index ->
                    ReceivableItemContent(
                        shown, selectedManualReceivable, showActionsDialog, message, selectedKeys, eligibleKeys, isSaving,
                        collectionAmount, showCollectionDialog, showCollectionHistory, showDeleteDialog
                    )(this, index)
                }
            }
        }
    }

    // Read once per composition; all the dialogs below act on this snapshot. Each dialog needs it
    // to be non-null, so clearing it hides them.
    val selected = selectedManualReceivable.value
    if (showActionsDialog.value && selected != null) {
        // Closes the actions dialog before opening the chosen one, so only one dialog is shown at
        // a time.
        val open = { dialog: MutableState<Boolean> -> showActionsDialog.value = false; dialog.value = true }
        AlertDialog(
            onDismissRequest = { showActionsDialog.value = false },
            title = receivableActionsTitle,
            text = { Text("${selected.sourceName} • Kalan: ${(selected.amount - selected.paidAmount).coerceAtLeast(0.0)} TL") },
            confirmButton = {
                Row {
                    // Clears the amount from an earlier collection before the collection dialog
                    // opens.
                    TextButton(onClick = { collectionAmount.value = ""; open(showCollectionDialog) }, content = actionsCollectLabel)
                    TextButton(onClick = { open(showCollectionHistory) }, content = actionsHistoryLabel)
                    TextButton(onClick = { open(showDeleteDialog) }, content = actionsDeleteLabel)
                }
            },
            dismissButton = { TextButton(onClick = { showActionsDialog.value = false }, content = receivableDialogCancelLabel) }
        )
    }

    if (showCollectionDialog.value && selected != null) {
        // Computed from the snapshot, so after a save it reflects the updated paidAmount that is
        // written back to selectedManualReceivable.
        val remaining = (selected.amount - selected.paidAmount).coerceAtLeast(0.0)
        AlertDialog(
            onDismissRequest = { if (!isSaving.value) showCollectionDialog.value = false },
            title = addCollectionTitle,
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text("${selected.sourceName} • Kalan: $remaining TL", color = textDark)
                    OutlinedTextField(
                        value = collectionAmount.value,
                        onValueChange = { collectionAmount.value = it; message.value = "" },
                        label = collectedAmountLabel,
                        trailingIcon = receivableCurrencySuffix,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                        singleLine = true
                    )
                    ChoiceRow(listOf("Banka", "Nakit"), collectionPaymentType) { collectionPaymentType = it }
                    if (message.value.isNotBlank()) Text(message.value, color = red, fontSize = 13.sp)
                }
            },
            confirmButton = {
                TextButton(enabled = !isSaving.value, onClick = {
                    val collected = collectionAmount.value.replace(",", ".").toDoubleOrNull()
                    when {
                        // The same parsing and finiteness checks as when adding a receivable apply
                        // here.
                        collected == null || collected <= 0 || !collected.isFinite() -> message.value = "Geçerli bir tahsilat tutarı girin."
                        // The 0.000001 margin absorbs floating-point error. With 100 remaining,
                        // 100.0000005 is accepted and 100.01 is rejected.
                        collected > remaining + 0.000001 -> message.value = "Tahsilat tutarı kalan alacaktan ($remaining TL) fazla olamaz."
                        else -> {
                            val updated = selected.copy(paidAmount = selected.paidAmount + collected)
                            // One UUID serves as both the income id and the tail of
                            // relatedPaymentId, giving "manual_<receivable id>_<income id>". That
                            // is the form the history filter below matches.
                            val incomeId = UUID.randomUUID().toString()
                            val income = IncomeRecord(
                                id = incomeId, category = selected.category, amount = collected,
                                day = today.dayOfMonth.toString(), month = months[today.monthValue - 1], year = today.year.toString(),
                                paymentType = collectionPaymentType, description = "${selected.sourceName} alacak tahsilatı",
                                relatedPaymentId = "manual_${selected.id}_$incomeId"
                            )
                            isSaving.value = true
                            // Receives both the old and the updated receivable together with the
                            // new income.
                            repository.saveManualCollectionBundle(selected, updated, income, {
                                val index = manualReceivables.indexOfFirst { it.id == updated.id }
                                // The local copy is replaced only if the record is still in the
                                // list.
                                if (index >= 0) manualReceivables[index] = updated
                                selectedManualReceivable.value = updated
                                // Once paidAmount is above zero the row is no longer eligible, so
                                // it is taken out of the selection.
                                selectedKeys.remove("manual_${updated.id}")
                                // Appends to the caller's list, so the history dialog sees the new
                                // collection without reloading.
                                incomes += income
                                isSaving.value = false
                                showCollectionDialog.value = false
                                // The dialog closes only on success; on failure it stays open and
                                // shows the error inside it.
                                message.value = "Tahsilat kaydedildi; gelir ve kasa güncellendi ✓"
                            }, { e ->
                                isSaving.value = false
                                message.value = "Tahsilat kaydedilemedi: ${e.message ?: "Bilinmeyen hata"}"
                            })
                        }
                    }
                }) { Text(if (isSaving.value) "Kaydediliyor..." else "Kaydet", color = topBlue) }
            },
            dismissButton = { TextButton(onClick = { showCollectionDialog.value = false }, content = collectionCancelLabel) }
        )
    }

    if (showCollectionHistory.value && selected != null) {
        // A collection's income is linked to its receivable through relatedPaymentId.
        val payments = incomes.filter {
            // Accepts the bare "manual_<id>" form and the "manual_<id>_<income id>" form. The
            // trailing underscore keeps id "1" from matching entries of id "12".
            it.relatedPaymentId == "manual_${selected.id}" || it.relatedPaymentId.startsWith("manual_${selected.id}_")
        }
        val row = IncomeItemContent(payments, repository, selected, manualReceivables, incomes, cancellingIncomeId, selectedManualReceivable, message)
        AlertDialog(
            onDismissRequest = { showCollectionHistory.value = false },
            title = collectionHistoryTitle,
            text = {
                Column {
                    if (payments.isEmpty()) Text("Bu alacak için tahsilat yok.", color = secondaryText)
                    // The height cap gives the nested LazyColumn bounded height inside the dialog,
                    // which a scrollable list needs there.
                    LazyColumn(Modifier.heightIn(max = 320.dp)) { items(payments.size) { row(this, it) } }
                    if (message.value.isNotBlank()) Text(message.value, color = if (message.value.contains("✓")) green else red, fontSize = 13.sp)
                }
            },
            confirmButton = { TextButton(onClick = { showCollectionHistory.value = false }, content = historyCloseLabel) }
        )
    }

    if (showDeleteDialog.value && selected != null) {
        AlertDialog(
            onDismissRequest = { showDeleteDialog.value = false },
            title = deleteReceivableTitle,
            text = deleteReceivableText,
            confirmButton = {
                TextButton(enabled = !isSaving.value, onClick = {
                    isSaving.value = true
                    repository.deleteManualReceivable(selected, {
                        // Removed by id, so the receivable's local entry goes even if it is not
                        // equal to the selected snapshot.
                        manualReceivables.removeAll { it.id == selected.id }
                        selectedKeys.remove("manual_${selected.id}")
                        // Clearing the selection also keeps the other dialogs from reopening for
                        // the deleted record.
                        selectedManualReceivable.value = null
                        isSaving.value = false
                        showDeleteDialog.value = false
                        message.value = "Alacak silindi ✓"
                    }, { e ->
                        isSaving.value = false
                        // The dialog closes on failure too, and the error appears in the main
                        // list's message row.
                        showDeleteDialog.value = false
                        message.value = "Alacak silinemedi: ${e.message ?: "Bilinmeyen hata"}"
                    })
                }) { Text("Sil", color = red) }
            },
            dismissButton = { TextButton(onClick = { showDeleteDialog.value = false }, content = receivableDialogCancelLabel) }
        )
    }

    if (showBulkDelete) {
        // Built from items rather than shown, so selected rows hidden by the current search are
        // deleted as well and counted in the text.
        val chosen = items.filter { it.key in selectedKeys }
        AlertDialog(
            onDismissRequest = { showBulkDelete = false },
            title = bulkDeleteTitle,
            text = { Text("${chosen.size} alacak kaydı kalıcı olarak silinecek. Devam edilsin mi?") },
            confirmButton = {
                TextButton(enabled = !isSaving.value, onClick = {
                    isSaving.value = true
                    val chosenDues = chosen.mapNotNull { it.due }
                    val chosenManual = chosen.mapNotNull { it.manualReceivable }
                    repository.deleteSelectedReceivables(chosenDues, chosenManual, {
                        // Dues are removed by element equality with the chosen records, and manual
                        // receivables by id.
                        dues.removeAll(chosenDues)
                        manualReceivables.removeAll { record -> chosenManual.any { it.id == record.id } }
                        // The selection is cleared only after the repository confirms; on failure
                        // it is kept, so the user can retry.
                        selectedKeys.clear()
                        isSaving.value = false
                        showBulkDelete = false
                        message.value = "Seçilen alacaklar silindi ✓"
                    }, { e ->
                        isSaving.value = false
                        showBulkDelete = false
                        message.value = "Alacaklar silinemedi: ${e.message ?: "Bilinmeyen hata"}"
                    })
                }) { Text("Sil", color = red) }
            },
            dismissButton = { TextButton(onClick = { showBulkDelete = false }, content = bulkDeleteCancelLabel) }
        )
    }
}

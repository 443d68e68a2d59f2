/*
 * Builds the Compose interface for the dues status area from four groups of code. Fixed label and
 * message lambdas are shared across screens. A bulk dues screen narrows one year's dues by month
 * and apartment, splits them into paid and unpaid, and hands those lists to both its confirmation
 * dialog and its list. A LazyListScope builder and year-menu helpers provide list items and menu
 * entries. A debtors screen opens WhatsApp reminders one row at a time. State is held in
 * remembered MutableState objects created by the top-level screens and passed down, so child
 * controls write the same state their parent reads when it recomputes.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import java.time.LocalDate
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.CompositionLocalProvider
import android.content.Context
import androidx.compose.material3.TextButton
import androidx.compose.ui.platform.LocalContext

// Shared, state-free composable contents used by the dues status screen.
object DuesStatusScreenLambdas {
    /**
     * Applies the padding handed in by its caller before centring the loading text, so the message
     * stays inside the area the caller leaves free; it holds no state, so one instance serves
     * every call.
     */
    internal val loadingUnitsContent: @Composable (PaddingValues) -> Unit = { innerPadding ->
        Box(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "Daireler yükleniyor...",
                color = secondaryText
            )
        }
    }

    /**
     * These labels take a RowScope receiver so they can be passed straight as the content slot of
     * Material buttons, which lay their content out in a Row.
     */
    internal val makePaymentLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Ödeme Yap")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(text = "İptal")
    }

    internal val paymentHistoryDescription: @Composable () -> Unit = {
        Text(text = "Tahsilat geçmişini görüntüleyebilir, mevcut ödemeleri düzenleyebilir veya yeni ödeme ekleyebilirsiniz.")
    }

    internal val manageDuesLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Aidatları Yönet",
            color = topBlue,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Four legend entries spread with SpaceBetween, so the first and last sit at the row's padded
     * edges; each passes a symbol, a label and a colour to AidatLegend.
     */
    internal val legendRow: @Composable () -> Unit = {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 9.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AidatLegend("✓", "Ödendi", green)
            AidatLegend("K", "Kısmi", Color(4294093115L))
            AidatLegend("!", "Ödenmedi", red)
            AidatLegend("–", "Aidat yok", Color(4288193203L))
        }
    }

    /**
     * Typed as a LazyItemScope extension so it can be given directly as an item's content; the
     * leading spacer separates it from the item above.
     */
    internal val legendItem: @Composable LazyItemScope.() -> Unit = {
        Column {
            Spacer(Modifier.height(12.dp))
            // The shared legendRow lambda is reused as the Surface content instead of being
            // written out again.
            Surface(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                shape = RoundedCornerShape(10.dp),
                color = Color(4294441725L),
                content = legendRow
            )
        }
    }

    /**
     * Centred empty-state block with a bold heading and a smaller, centre-aligned explanatory line
     * beneath.
     */
    internal val noUnitsMessage: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Henüz bağımsız bölüm yok",
                color = textDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(5.dp))
            Text(
                text = "Daire Ekle bölümünden kayıt oluşturduğunuzda burada görünecek.",
                color = secondaryText,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    internal val cancelOnlyLabel: @Composable RowScope.() -> Unit = {
        Text(text = "Vazgeç")
    }

    internal val newDueAmountLabel: @Composable () -> Unit = {
        Text(text = "Yeni aidat tutarı (TL)")
    }

    internal val bulkWarningText: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "Ödemesi bulunan kayıtlar değiştirilmez. Toplu işlemlerden önce verilerin güncel olduğundan emin olun.",
            color = secondaryText,
            fontSize = 12.sp
        )
    }

    internal val startLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Başlat",
            color = topBlue,
            fontWeight = FontWeight.Bold
        )
    }

    internal val settingsCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Vazgeç",
            color = secondaryText
        )
    }

    internal val remindAllDebtorsTitle: @Composable () -> Unit = {
        Text(
            text = "Tüm Borçlulara Hatırlat",
            fontWeight = FontWeight.Bold
        )
    }

    internal val finishLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "Bitir",
            color = topBlue,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * Same empty-state layout as noUnitsMessage, with a larger heading drawn in green and more
     * vertical padding.
     */
    internal val debtUnitMessage: @Composable LazyItemScope.() -> Unit = {
        Column(
            modifier = Modifier.fillMaxWidth().padding(vertical = 35.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Borçlu daire yok",
                color = green,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(5.dp))
            Text(
                text = "Vadesi gelmiş aidat borcu bulunmuyor.",
                color = secondaryText,
                fontSize = 12.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    internal val missingPhoneText: @Composable () -> Unit = {
        Text(
            text = "Telefon bilgisi yok. Daire bilgilerinden telefon ekleyin.",
            modifier = Modifier.padding(10.dp),
            color = Color(4287256320L),
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
    }

    internal val whatsAppLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "WhatsApp",
            color = Color.White,
            fontWeight = FontWeight.Bold
        )
    }
}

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
    // The order matters: the default choice below indexes this list with monthValue - 1, and
    // due.month is compared against these exact strings.
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    val allMonths = remember { mutableStateOf(true) }
    // remember evaluates this only on first composition, so the default month does not follow the
    // date afterwards. monthValue runs from 1 to 12, so a March date gives index 2 and the label
    // "Mart".
    val selectedMonth = remember { mutableStateOf(months[LocalDate.now().monthValue - 1]) }
    val allApartments = remember { mutableStateOf(true) }
    // Ids of the apartments ticked while allApartments is false. Because it is a
    // SnapshotStateList, adding or removing an id recomposes the screen and refilters the dues.
    val selectedApartmentIds = remember { mutableStateListOf<String>() }
    val amountText = remember { mutableStateOf("") }
    // A null value means no confirmation dialog is shown. Any non-null value opens it; "sil" picks
    // the delete title, and any other value picks the edit title.
    val pendingAction = remember { mutableStateOf<String?>(null) }
    val isProcessing = remember { mutableStateOf(false) }
    val resultMessage = remember { mutableStateOf("") }

    // Sort keys are compared in order: type rank, block, number as an integer, then the raw number
    // text. "Daire " trims and lowercases to rank 0, "Dükkân" to rank 1 and anything else to 2.
    // Within one block, the numbers "10", "2" and "A" come out as 2, 10, A, because "A" does not
    // parse and gets Int.MAX_VALUE.
    val sortedApartments = apartments.sortedWith(compareBy({
        when (it.type.trim().lowercase()) {
            "daire" -> 0; "dükkan", "dükkân" -> 1; else -> 2
        }
    }, { it.block }, { it.number.toIntOrNull() ?: Int.MAX_VALUE }, { it.number }))

    // Recomputed on every recomposition from the current checkbox, month and selection state. The
    // month test and the apartment test are skipped entirely while their "all" switch is on.
    val filteredDues = dues.filter { due ->
        due.year == year &&
        (allMonths.value || due.month == selectedMonth.value) &&
        (allApartments.value || due.apartmentId in selectedApartmentIds)
    }
    // A due counts as paid when it has a paid amount or a matching payment record
    val paidDues = filteredDues.filter { due ->
        due.paidAmount > 0.0 || duePayments.any { it.apartmentId == due.apartmentId && it.dueMonth == due.month && it.dueYear == due.year }
    }
    // Keys of the paid dues by apartment, month and year; a Set makes the membership test on the
    // next line fast.
    val paidKeys = paidDues.map { Triple(it.apartmentId, it.month, it.year) }.toSet()
    // Unpaid is everything filtered minus anything whose key is paid. If two records share one
    // apartment, month and year and only one of them is paid, neither is counted as unpaid.
    val unpaidDues = filteredDues.filter { due -> Triple(due.apartmentId, due.month, due.year) !in paidKeys }

    // Accepts a comma as the decimal separator, so "250,5" becomes 250.5. A value with both
    // separators, such as "1.250,50", turns into "1.250.50" and gives null.
    val parsedAmount = amountText.value.replace(',', '.').toDoubleOrNull()
    val isAmountValid = parsedAmount != null && parsedAmount.isFinite() && parsedAmount > 0.0

    // The dialog's button and text receive the same unpaid and paid lists as the summary card,
    // computed in this same composition.
    if (pendingAction.value != null) {
        // The dialog cannot be dismissed while an operation is running.
        AlertDialog(
            onDismissRequest = { if (!isProcessing.value) pendingAction.value = null },
            confirmButton = { confirmDialogButton(unpaidDues, repository, dues, paidDues, parsedAmount, isProcessing, pendingAction, resultMessage) },
            dismissButton = { dismissDialogButton(isProcessing, pendingAction) },
            title = { Text(if (pendingAction.value == "sil") "Toplu Silme Onayı" else "Toplu Düzenleme Onayı") },
            text = { dialogText(year, unpaidDues, paidDues, pendingAction, amountText) },
        )
    }

    // The Scaffold's content lambda receives the padding left around the top bar, and
    // screenContent applies it to its list.
    Scaffold(
        topBar = { topBarContent(onBack) },
        containerColor = background,
        content = { padding ->
            screenContent(year, sortedApartments, filteredDues, unpaidDues, paidDues, isAmountValid, allMonths, selectedMonth, months, allApartments, selectedApartmentIds, amountText, isProcessing, pendingAction, resultMessage, padding)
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
    isProcessing: MutableState<Boolean>,
    pendingAction: MutableState<String?>,
    resultMessage: MutableState<String>,
    padding: PaddingValues
) {
    // Held here rather than in the parent, so the month menu's open flag starts closed again
    // whenever screenContent re-enters composition.
    val monthMenuExpanded = remember { mutableStateOf(false) }
    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { Text("Yıl: $year", color = textDark, fontSize = 20.sp, fontWeight = FontWeight.Bold) }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Ticking writes allMonths, which the parent reads when filtering. The dues are
                // refiltered, and the month picker below appears or disappears.
                Checkbox(checked = allMonths.value, onCheckedChange = { allMonths.value = it })
                Text("Tüm yıl (12 ay)", color = textDark)
            }
        }
        // The month button exists only while a single month is being filtered. The chosen month
        // survives being hidden because the parent holds it.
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
        // Rows are keyed by bulkDuesApartmentKey so item state follows the apartment rather than
        // its position when the sorted order shifts. LazyColumn throws on duplicate keys, so the
        // key must differ for every apartment. BulkDuesItemContent returns a function, which is
        // invoked here with this item scope and the row index.
        items(count = apartments.size, key = { bulkDuesApartmentKey(apartments[it]) }) { index ->
            BulkDuesItemContent(apartments, selectedApartmentIds, apartments, allApartments)(this, index)
        }
        item { BulkDuesSummaryCard(filteredDues, unpaidDues, paidDues) }
        item { BulkDuesValueField(amountText) }
        item { BulkDuesEditItem(unpaidDues, isAmountValid, isProcessing, pendingAction) }
        item { BulkDuesDeleteItem(unpaidDues, isProcessing, pendingAction) }
        // The status item appears only while resultMessage holds non-blank text; setting it back
        // to blank removes the item.
        if (resultMessage.value.isNotBlank()) item { BulkDuesStatusItem(resultMessage) }
        // The shared lambda is passed directly as the item content, since it already has the
        // LazyItemScope receiver.
        item(content = DuesStatusScreenLambdas.bulkWarningText)
    }
}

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
    // The month picker is added to the list only while isMultiYear is false.
    if (!isMultiYear.value) {
        item {
            // This open flag is remembered inside the item, so it is dropped whenever isMultiYear
            // hides the item and starts closed when the item returns. The showMonthDropdown
            // parameter is not read for this menu.
            val expanded = remember { mutableStateOf(false) }
            Box {
                OutlinedButton(onClick = { expanded.value = true }) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // selectedMonth holds a zero-based index, so index 2 is shown as "3. Ay ".
                        Text("${selectedMonth.value + 1}. Ay ", maxLines = 1)
                        // Supplies textDark as the content colour, so the arrow icon uses it
                        // instead of the button's own content colour.
                        CompositionLocalProvider(LocalContentColor provides textDark) {
                            Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                        }
                    }
                }
                DropdownMenu(expanded = expanded.value, onDismissRequest = { expanded.value = false }) {
                    // Choosing an entry stores its position in months, not its label, and then
                    // closes the menu.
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
    // Keyed by apartment id, so ids must be unique across filteredApartments or LazyColumn throws.
    items(filteredApartments, key = { it.id }) { apartment ->
        val checked = selectedApartments.any { it.id == apartment.id }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Checkbox(checked = checked, onCheckedChange = { isChecked ->
                if (isChecked) {
                    // This runs only when the box was unticked, which means no record with this id
                    // is present, so this path never adds a duplicate.
                    selectedApartments.add(apartment)
                } else {
                    // Removes every record carrying this id, so any duplicates inserted elsewhere
                    // go too.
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
    // The info section is added only while infoMessage holds non-blank text.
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

/**
 * Small accessors over the year menu's open flag, so callers read and write it in one way.
 */
internal fun isYearMenuExpanded(state: MutableState<Boolean>) = state.value
internal fun setYearMenuExpanded(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
fun yearSelectorContent(text: String) {
    // The weighted year text takes all remaining width, which pushes the arrow glyph to the right
    // edge of the row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text, modifier = Modifier.weight(1f), color = textDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        Text("⌄", color = topBlue, fontSize = 18.sp)
    }
}

@Composable
fun yearMenuItems(years: List<String>, onSelect: (String) -> Unit, expanded: MutableState<Boolean>) {
    // One entry per year, in list order. onSelect runs before the menu is closed, so the chosen
    // year is reported while the flag still reads open.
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
    // Summed over every row, including rows that have no phone number.
    val totalRemaining = rows.sumOf { it.totalRemaining }
    // Only rows with a non-blank phone can receive a WhatsApp message. missingPhoneCount is the
    // remainder: 5 rows with 3 phones gives 2.
    val rowsWithPhone = rows.filter { it.phone.isNotBlank() }
    val missingPhoneCount = rows.size - rowsWithPhone.size
    val bulkDialogShown = remember { mutableStateOf(false) }
    // Index into rowsWithPhone of the row whose reminder was opened last, or null when none has
    // been opened.
    val selectedBulkRow = remember { mutableStateOf<Int?>(null) }

    // Confirming closes the dialog first and then opens index 0. With no phone rows, that index is
    // out of range, so openBulkRow only clears the opened row.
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

    // bulkScreenContent receives the same context, dialog flag and opened-row state that the
    // dialog above uses.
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
/**
 * Internal, unlike the neighbouring accessors, so code outside this file can set or clear the
 * opened row.
 */
internal fun setOpenedRow(state: MutableState<Int?>, value: Int?) { state.value = value }

// Opens the WhatsApp reminder for the row at the given index, or clears the opened row when the index is out of range.
internal fun openBulkRow(rowsWithPhone: List<DueDebtorRow>, selectedYear: String, context: Context, selectedBulkRow: MutableState<Int?>, index: Int) {
    // indices is empty for an empty list and never contains negatives, so index 0 on an empty
    // list, or -1 on any list, takes the clearing branch.
    if (index in rowsWithPhone.indices) {
        val row = rowsWithPhone[index]
        // The label and message are built from the row's own data before any state is written.
        val apartmentLabel = buildApartmentLabel(row.apartment)
        val message = buildReminderMessage(debtorPersonName(row), apartmentLabel, row.dueMonths, selectedYear, row.totalRemaining)
        // The index is stored before WhatsApp is opened, so the opened-row state already names
        // this row when the external app takes over.
        setOpenedRow(selectedBulkRow, index)
        openWhatsAppReminder(context, row.phone, message)
    } else {
        setOpenedRow(selectedBulkRow, null)
    }
}

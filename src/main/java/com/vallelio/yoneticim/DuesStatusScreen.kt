package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.time.LocalDate
import java.util.Locale
import java.util.UUID

internal fun isLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readErrorText(state: MutableState<String?>): String? = state.value

@Composable
fun DuesTopBarFirst(onBack: () -> Unit) {
    ScreenTopBar(title = "Aidat Durumu", onBack = onBack)
}

@Composable
fun DuesTopBarAlt(onBack: () -> Unit) {
    ScreenTopBar(title = "Aidat Durumu", onBack = onBack)
}

@Composable
private fun DuesErrorContent(
    error: MutableState<String?>,
    innerPadding: PaddingValues
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(24.dp),
        contentAlignment = Alignment.Center
    ) {
        // A null error message is shown as the text "null".
        Text(
            text = "Daireler yüklenemedi: ${readErrorText(error)}",
            color = red,
            textAlign = TextAlign.Center
        )
    }
}

private fun readYearFilter(state: MutableState<String?>): String? = state.value

private fun readDueKey(state: MutableState<String?>): String? = state.value

private fun isSheetOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setNeedsPayment(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readPaymentId(state: MutableState<String?>): String? = state.value

private fun readSearchText(state: MutableState<String?>): String? = state.value

private fun readDueRecord(state: MutableState<DueRecord?>): DueRecord? = state.value

private fun setDueKey(state: MutableState<String?>, value: String?) { state.value = value }

private fun setPaymentId(state: MutableState<String?>, value: String?) { state.value = value }

private fun setDueRecord(state: MutableState<DueRecord?>, value: DueRecord?) { state.value = value }

private fun isConfirmOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setConfirmOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun isDeleteOpen(state: MutableState<Boolean>): Boolean = state.value

private fun setDeleteOpen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Joins the three parts with "|"; a null part is written as the text "null", so ("A1", "3", "7")
 * gives "A1|3|7" and (null, "3", "7") gives "null|3|7".
 */
internal fun makeDueKey(apartmentId: String?, month: String?, year: String?): String =
    "$apartmentId|$month|$year"

private fun clearDueRecord(state: MutableState<DueRecord?>) {
    setDueRecord(state, null)
}

@Composable
private fun DueMonthLabel(record: DueRecord) {
    Text("${record.month} ${record.year} Aidatı")
}

@Composable
private fun DueActionButton(
    record: DueRecord,
    payments: List<DuePaymentRecord>,
    dueKeyState: MutableState<String?>,
    paymentIdState: MutableState<String?>,
    needsPaymentState: MutableState<Boolean>,
    dueToDelete: MutableState<DueRecord?>
) {
    // The click lambda is rebuilt only when record or payments change, so the payment check always
    // runs against the current list.
    TextButton(
        onClick = remember(record, payments) {
            {
                onDuePaymentClick(
                    record,
                    payments,
                    dueKeyState,
                    paymentIdState,
                    needsPaymentState,
                    dueToDelete
                )
            }
        },
        content = { Text("") }
    )
}

// The payment flag is set only for an unpaid due that has no active payment yet.
private fun onDuePaymentClick(
    record: DueRecord,
    payments: List<DuePaymentRecord>,
    dueKeyState: MutableState<String?>,
    paymentIdState: MutableState<String?>,
    needsPaymentState: MutableState<Boolean>,
    dueToDelete: MutableState<DueRecord?>
) {
    setDueKey(dueKeyState, makeDueKey(record.apartmentId, record.month, record.year))
    // The payment id is cleared so a selection from an earlier due does not carry over to this
    // one.
    setPaymentId(paymentIdState, null)
    setNeedsPayment(
        needsPaymentState,
        record.paidAmount <= 0.0 &&
            payments.none {
                // Cancelled payments are ignored, so a due whose only payments were cancelled
                // still counts as needing payment.
                !it.isCancelled &&
                    it.apartmentId == record.apartmentId &&
                    it.dueMonth == record.month &&
                    it.dueYear == record.year
            }
    )
    // Picking a due clears any record held for deletion.
    setDueRecord(dueToDelete, null)
}

@Composable
private fun DueClearButton(dueToDelete: MutableState<DueRecord?>) {
    TextButton(
        onClick = remember { { clearDueRecord(dueToDelete) } },
        content = { Text("") }
    )
}

private fun hideConfirm(confirmOpen: MutableState<Boolean>) {
    setConfirmOpen(confirmOpen, false)
}

private fun resetPaymentStateA(
    needsPayment: MutableState<Boolean>,
    paymentId: MutableState<String?>,
    dueKey: MutableState<String?>
) {
    setNeedsPayment(needsPayment, false)
    setPaymentId(paymentId, null)
    setDueKey(dueKey, null)
}

private fun resetPaymentStateB(
    needsPayment: MutableState<Boolean>,
    paymentId: MutableState<String?>,
    dueKey: MutableState<String?>
) {
    setNeedsPayment(needsPayment, false)
    setPaymentId(paymentId, null)
    setDueKey(dueKey, null)
}

/**
 * Unlike the resetPaymentState functions, this keeps the due key, so the selected due survives
 * closing the dialog.
 */
private fun closePaymentDialog(
    needsPayment: MutableState<Boolean>,
    paymentId: MutableState<String?>
) {
    setNeedsPayment(needsPayment, false)
    setPaymentId(paymentId, null)
}

private fun resetPaymentStateC(
    needsPayment: MutableState<Boolean>,
    paymentId: MutableState<String?>,
    dueKey: MutableState<String?>
) {
    setNeedsPayment(needsPayment, false)
    setPaymentId(paymentId, null)
    setDueKey(dueKey, null)
}

/**
 * Opens the payment flag with no payment id, while selectPayment opens it with the chosen
 * payment's id.
 */
private fun selectPaymentPrompt(
    paymentId: MutableState<String?>,
    needsPayment: MutableState<Boolean>
) {
    setPaymentId(paymentId, null)
    setNeedsPayment(needsPayment, true)
}

private fun selectPayment(
    paymentId: MutableState<String?>,
    needsPayment: MutableState<Boolean>,
    payment: DuePaymentRecord
) {
    setPaymentId(paymentId, payment.id)
    setNeedsPayment(needsPayment, true)
}

private fun hideDeleteDialog(state: MutableState<Boolean>) {
    setDeleteOpen(state, false)
}

private fun dismissDeleteDialog(state: MutableState<Boolean>) {
    setDeleteOpen(state, false)
}

// Flats first, then shops (both spellings), then everything else.
private fun apartmentTypeRank(apartment: ApartmentRecord): Comparable<*> =
    when (apartment.type.trim().lowercase(Locale.ROOT)) {
        "daire" -> 0
        "dükkan", "dükkân" -> 1
        else -> 2
    }

private fun apartmentBlockKey(apartment: ApartmentRecord): Comparable<*> =
    apartment.block

/**
 * Numbers that do not parse as Int, such as "3A", sort after every numeric one, and all of them
 * tie at Int.MAX_VALUE.
 */
private fun apartmentNumberKey(apartment: ApartmentRecord): Comparable<*> =
    apartment.number.toIntOrNull() ?: Int.MAX_VALUE

private fun apartmentNumberText(apartment: ApartmentRecord): Comparable<*> =
    apartment.number

/**
 * Uses plain equality, so a null filter matches only records whose year is also null.
 */
private fun isSameYear(state: MutableState<String?>, dueRecord: DueRecord): Boolean =
    dueRecord.year == readYearFilter(state)

private fun isNotCancelled(payment: DuePaymentRecord): Boolean = !payment.isCancelled

/**
 * Built with makeDueKey from the same three fields as a due, so a payment and its due produce
 * equal keys.
 */
private fun paymentDueKey(payment: DuePaymentRecord): String =
    makeDueKey(payment.apartmentId, payment.dueMonth, payment.dueYear)

@Composable
fun DuesTopBarLast(onBack: () -> Unit) {
    ScreenTopBar(title = "Aidat Durumu", onBack = onBack)
}

/**
 * "Aidat Durumu": every apartment's dues of the chosen year, month by month, with their payments,
 * the debtors and the bulk management of the dues. A payment adds its income to incomes and a
 * cancelled payment takes it out again.
 */
@Composable
fun DuesStatusScreen(incomes: MutableList<IncomeRecord>, onBack: () -> Unit) {
    val repository = remember { FirestoreRepository() }
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    val apartments = remember { mutableStateListOf<ApartmentRecord>() }
    val dues = remember { mutableStateListOf<DueRecord>() }
    val duePayments = remember { mutableStateListOf<DuePaymentRecord>() }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val selectedYear = remember { mutableStateOf(LocalDate.now().year.toString()) }
    val infoMessage = remember { mutableStateOf("") }
    val dueActionChoice = remember { mutableStateOf<DueRecord?>(null) }
    val isListExpanded = remember { mutableStateOf(false) }
    val debtorsSelected = remember { mutableStateOf(false) }
    val manageSelected = remember { mutableStateOf(false) }
    val dueKey = remember { mutableStateOf<String?>(null) }
    val paymentId = remember { mutableStateOf<String?>(null) }
    val needsPayment = remember { mutableStateOf(false) }
    val processingPaymentId = remember { mutableStateOf<String?>(null) }
    val message = remember { mutableStateOf("") }

    LaunchedEffect(Unit) {
        val failed: (Exception) -> Unit = { error.value = it.message ?: "Bilinmeyen hata"; setLoading(loading, false) }
        repository.loadApartments({ loadedApartments ->
            repository.loadDues({ loadedDues ->
                repository.loadDuePayments({ loadedPayments ->
                    apartments.addAll(loadedApartments)
                    dues.addAll(loadedDues)
                    duePayments.addAll(loadedPayments)
                    setLoading(loading, false)
                }, failed)
            }, failed)
        }, failed)
    }

    val sortedApartments = apartments.sortedWith(compareBy(::apartmentTypeRank, ::apartmentBlockKey, ::apartmentNumberKey, ::apartmentNumberText))
    val duesByKey = dues.associateBy { makeDueKey(it.apartmentId, it.month, it.year) }
    val debtors = buildDueDebtorRows(sortedApartments, dues, selectedYear.value, months)
    val years = (dues.map { it.year } + LocalDate.now().year.toString()).distinct().sortedDescending()
    val openDue = readDueKey(dueKey)?.let { duesByKey[it] }

    readDueRecord(dueActionChoice)?.let { record ->
        AlertDialog(
            onDismissRequest = { clearDueRecord(dueActionChoice) },
            confirmButton = {
                TextButton(
                    onClick = { onDuePaymentClick(record, duePayments, dueKey, paymentId, needsPayment, dueActionChoice) },
                    content = DuesStatusScreenLambdas.makePaymentLabel
                )
            },
            dismissButton = { TextButton(onClick = { clearDueRecord(dueActionChoice) }, content = DuesStatusScreenLambdas.cancelLabel) },
            title = { DueMonthLabel(record) },
            text = DuesStatusScreenLambdas.paymentHistoryDescription
        )
    }

    when {
        debtorsSelected.value -> DueDebtorsScreen(debtors, selectedYear.value) { debtorsSelected.value = false }
        manageSelected.value -> BulkDuesManageScreen(selectedYear.value, sortedApartments, dues, duePayments, repository) { manageSelected.value = false }
        openDue != null -> DuePaymentsSheet(
            openDue,
            sortedApartments.firstOrNull { apartmentId(it) == openDue.apartmentId }?.let(::buildDebtorApartmentLabel).orEmpty(),
            dues, duePayments, incomes, repository, paymentId, needsPayment, processingPaymentId, message
        ) { resetPaymentStateA(needsPayment, paymentId, dueKey) }
        else -> Scaffold(topBar = { DuesTopBarFirst(onBack) }, containerColor = background) { innerPadding ->
            if (isLoading(loading)) {
                DuesStatusScreenLambdas.loadingUnitsContent(innerPadding)
            } else if (readErrorText(error) != null) {
                DuesErrorContent(error, innerPadding)
            } else {
                LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding), contentPadding = PaddingValues(bottom = 24.dp)) {
                    item {
                        DuesStatusYearSelector(Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp), selectedYear.value, years) {
                            duesStatusScreenLambda30(selectedYear, it)
                        }
                    }
                    item(content = DuesStatusScreenLambdas.legendItem)
                    item { DebtorsButtonItem(debtors, debtorsSelected) }
                    item { DueTotalText(debtors) }
                    item {
                        OutlinedButton(
                            onClick = { manageSelected.value = true },
                            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
                            shape = RoundedCornerShape(12.dp),
                            content = DuesStatusScreenLambdas.manageDuesLabel
                        )
                    }
                    if (infoMessage.value.isNotBlank()) item { SummarySurface(infoMessage) }
                    if (sortedApartments.isEmpty()) {
                        item(content = DuesStatusScreenLambdas.noUnitsMessage)
                    } else if (!isListExpanded.value) {
                        item { OutlinedActionItem(isListExpanded) }
                    } else {
                        item { ListTitleText(selectedYear) }
                        items(count = sortedApartments.size, key = { apartmentKey(sortedApartments[it]) }) { index ->
                            DuesApartmentItemContent(sortedApartments, months, duesByKey, selectedYear, infoMessage, dueActionChoice)(this, index)
                        }
                    }
                }
            }
        }
    }
}

// The payments of one due: adding, correcting and cancelling them; cancelled ones stay listed apart.
@Composable
private fun DuePaymentsSheet(
    due: DueRecord,
    apartmentLabel: String,
    dues: MutableList<DueRecord>,
    duePayments: MutableList<DuePaymentRecord>,
    incomes: MutableList<IncomeRecord>,
    repository: FirestoreRepository,
    paymentId: MutableState<String?>,
    needsPayment: MutableState<Boolean>,
    processingPaymentId: MutableState<String?>,
    message: MutableState<String>,
    onBack: () -> Unit
) {
    val payments = duePayments.filter { paymentDueKey(it) == makeDueKey(due.apartmentId, due.month, due.year) }
    val active = payments.filter(::isNotCancelled)
    val cancelled = payments.filterNot(::isNotCancelled)
    if (isSheetOpen(needsPayment)) {
        DuePaymentForm(due, apartmentLabel, active.firstOrNull { it.id == readPaymentId(paymentId) }, dues, duePayments, incomes, repository, paymentId, needsPayment, message)
    }
    Scaffold(topBar = { DuesTopBarLast(onBack) }, containerColor = background) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Column {
                    DueMonthLabel(due)
                    Text("$apartmentLabel · Tutar ${formatTl(due.amount)} · Ödenen ${formatTl(due.paidAmount)}", color = secondaryText, fontSize = 13.sp)
                }
            }
            item {
                Button(
                    onClick = { selectPaymentPrompt(paymentId, needsPayment) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = topBlue),
                    content = ComposableSingletons.lambda_572318602
                )
            }
            if (message.value.isNotBlank()) item { Text(message.value, color = textDark, fontSize = 13.sp) }
            item(content = ComposableSingletons.lambda_576708126)
            if (active.isEmpty()) item(content = ComposableSingletons.lambda_1797907970)
            items(active, key = { it.id }) { payment ->
                DuePaymentRow(payment) {
                    TextButton(onClick = editPaymentAction(payment) { selectPayment(paymentId, needsPayment, it) }, content = ComposableSingletons.lambda_1936899577)
                    TextButton(onClick = cancelPaymentAction(duePayments, dues, payment, repository, processingPaymentId, due, incomes, message)) {
                        PaymentCancelLabel(payment, processingPaymentId)
                    }
                }
            }
            if (cancelled.isNotEmpty()) {
                item(content = ComposableSingletons.lambda_1295917983)
                items(cancelled, key = { it.id }) { payment -> DuePaymentRow(payment) {} }
            }
        }
    }
}

@Composable
private fun DuePaymentRow(payment: DuePaymentRecord, actions: @Composable RowScope.() -> Unit) {
    Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(formatTl(payment.amount), color = textDark, fontWeight = FontWeight.Bold)
                Text("${payment.day} ${payment.month} ${payment.year} • ${payment.paymentType}", color = secondaryText, fontSize = 12.sp)
                if (payment.note.isNotBlank()) Text(payment.note, color = secondaryText, fontSize = 12.sp)
            }
            actions()
        }
    }
}

/**
 * A new payment, or a correction of editing. The payment, the due's paid amount and the payment's
 * income are saved together; a correction replaces the old amount in the paid amount.
 */
@Composable
private fun DuePaymentForm(
    due: DueRecord,
    apartmentLabel: String,
    editing: DuePaymentRecord?,
    dues: MutableList<DueRecord>,
    duePayments: MutableList<DuePaymentRecord>,
    incomes: MutableList<IncomeRecord>,
    repository: FirestoreRepository,
    paymentId: MutableState<String?>,
    needsPayment: MutableState<Boolean>,
    message: MutableState<String>
) {
    val today = LocalDate.now()
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    val amount = remember(editing) { mutableStateOf(editing?.amount?.toString() ?: "") }
    val paymentType = remember(editing) { mutableStateOf(editing?.paymentType ?: "Nakit") }
    val day = remember(editing) { mutableStateOf(editing?.day ?: today.dayOfMonth.toString()) }
    val month = remember(editing) { mutableStateOf(editing?.month ?: months[today.monthValue - 1]) }
    val year = remember(editing) { mutableStateOf(editing?.year ?: today.year.toString()) }
    val note = remember(editing) { mutableStateOf(editing?.note ?: "") }
    val saving = remember { mutableStateOf(false) }
    val formError = remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = { if (!saving.value) closePaymentDialog(needsPayment, paymentId) },
        title = { DueMonthLabel(due) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = amount.value,
                    onValueChange = { amount.value = it; formError.value = "" },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableSingletons.lambda_1235919485,
                    trailingIcon = ComposableSingletons.lambda_701450502,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                ChoiceRow(listOf("Nakit", "Banka"), paymentType.value) { paymentType.value = it }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    DropdownSelector(Modifier.weight(0.8f), "Gün", day.value, (1..31).map { it.toString() }) { day.value = it }
                    DropdownSelector(Modifier.weight(1.2f), "Ay", month.value, months) { month.value = it }
                    DropdownSelector(Modifier.weight(1.0f), "Yıl", year.value, (today.year - 5..today.year + 5).map { it.toString() }) { year.value = it }
                }
                OutlinedTextField(
                    value = note.value,
                    onValueChange = { note.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableSingletons.lambda_216442644,
                    placeholder = ComposableSingletons.lambda_950858963
                )
                if (formError.value.isNotBlank()) Text(formError.value, color = red, fontSize = 12.sp)
            }
        },
        confirmButton = {
            TextButton(enabled = !saving.value, onClick = {
                // A comma is accepted as the decimal separator, so "12,5" is 12.5.
                val value = amount.value.replace(',', '.').toDoubleOrNull()
                if (value == null || !value.isFinite() || value <= 0.0) {
                    formError.value = "Geçerli bir ödeme tutarı girin."
                } else {
                    val payment = DuePaymentRecord(
                        id = editing?.id ?: UUID.randomUUID().toString(),
                        apartmentId = due.apartmentId,
                        dueMonth = due.month,
                        dueYear = due.year,
                        amount = value,
                        day = day.value,
                        month = month.value,
                        year = year.value,
                        paymentType = paymentType.value,
                        note = note.value.trim()
                    )
                    val updatedDue = due.copy(paidAmount = (due.paidAmount - (editing?.amount ?: 0.0) + value).coerceAtLeast(0.0))
                    // The repository stores this income under "payment_<payment id>", so its id is that key.
                    val income = IncomeRecord(
                        id = "payment_${payment.id}",
                        category = "Aidat",
                        amount = value,
                        day = payment.day,
                        month = payment.month,
                        year = payment.year,
                        paymentType = payment.paymentType,
                        description = "$apartmentLabel ${due.month} ${due.year} aidatı".trim(),
                        relatedPaymentId = payment.id
                    )
                    saving.value = true
                    repository.savePaymentBundle(payment, updatedDue, income, {
                        val paymentIndex = duePayments.indexOfFirst { it.id == payment.id }
                        if (paymentIndex >= 0) duePayments[paymentIndex] = payment else duePayments.add(payment)
                        val dueIndex = dues.indexOfFirst { it.apartmentId == due.apartmentId && it.month == due.month && it.year == due.year }
                        if (dueIndex >= 0) dues[dueIndex] = updatedDue
                        incomes.removeAll(relatedIncomeFilter(payment))
                        incomes.add(income)
                        saving.value = false
                        message.value = "Ödeme kaydedildi ve gelire eklendi ✓"
                        closePaymentDialog(needsPayment, paymentId)
                    }, { e ->
                        saving.value = false
                        formError.value = "Ödeme kaydedilemedi: ${e.message ?: "Bilinmeyen hata"}"
                    })
                }
            }) {
                Text(if (saving.value) "Kaydediliyor..." else "Kaydet", color = topBlue, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(onClick = { closePaymentDialog(needsPayment, paymentId) }, content = DuesStatusScreenLambdas.cancelOnlyLabel) }
    )
}

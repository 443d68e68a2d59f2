/*
 * Shows the dues of every apartment for a chosen year and lets the user record, correct and cancel
 * payments, remind debtors and change unpaid dues in bulk. DuesStatusScreen loads apartments, dues
 * and due payments once through FirestoreRepository, then on each recomposition derives the sorted
 * apartment list, a lookup of dues by their apartment|month|year key, the debtor rows and the year
 * choices. A few state holders pick one view at a time: the debtors screen, the bulk management
 * screen, the payment sheet of the due whose key is set, or the main list. Confirming a due stores
 * its key, and for an unpaid due with no active payment also raises the flag that opens
 * DuePaymentForm straight away; the form saves payment, due and income together and then patches
 * the same in-memory lists the screen derives from. The debtor helpers build reminder rows and
 * texts and pass phone numbers to the dialer or to a wa.me link.
 */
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.foundation.clickable
import androidx.compose.material3.DropdownMenu
import android.content.Context
import androidx.compose.foundation.layout.Spacer
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.width
import java.text.NumberFormat
import java.time.YearMonth
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size

/**
 * Generic reader of a Boolean state; it is internal because the bulk edit and delete buttons also
 * use it to read their busy flag.
 */
internal fun isLoading(state: MutableState<Boolean>): Boolean = state.value

private fun setLoading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readErrorText(state: MutableState<String?>): String? = state.value

@Composable
fun DuesStatusTopBar(onBack: () -> Unit) {
    ScreenTopBar(title = "Aidat Durumu", onBack = onBack)
}

@Composable
fun DuesTopBarAlt(onBack: () -> Unit) {
    ScreenTopBar(title = "Aidat Durumu", onBack = onBack)
}

/**
 * Shown instead of the list once loading has ended with an error message set; the repository's
 * message is appended after the fixed prefix and centred in the padded area.
 */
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
 * Builds the text key that ties dues and payments together, e.g. ("a1", "Ocak", "2024") gives
 * "a1|Ocak|2024". A null part is written into the key as the text "null", so it still yields a
 * string.
 */
internal fun makeDueKey(apartmentId: String?, month: String?, year: String?): String =
    "$apartmentId|$month|$year"

/**
 * DuesStatusScreen draws the due action dialog only while this state holds a record, so clearing
 * it dismisses the dialog.
 */
private fun clearDueRecord(state: MutableState<DueRecord?>) {
    setDueRecord(state, null)
}

/**
 * Shared title for the action dialog, the payment sheet and the payment form; month "Ocak" and
 * year "2024" give "Ocak 2024 Aidatı".
 */
@Composable
private fun DueMonthLabel(record: DueRecord) {
    Text("${record.month} ${record.year} Aidatı")
}

/**
 * The click lambda is remembered with record and payments as keys, so it is rebuilt when either
 * changes and never checks a stale payment list.
 */
@Composable
private fun DueActionButton(
    record: DueRecord,
    payments: List<DuePaymentRecord>,
    dueKeyState: MutableState<String?>,
    paymentIdState: MutableState<String?>,
    needsPaymentState: MutableState<Boolean>,
    dueActionChoice: MutableState<DueRecord?>
) {
    TextButton(
        onClick = remember(record, payments) {
            {
                onDuePaymentClick(
                    record,
                    payments,
                    dueKeyState,
                    paymentIdState,
                    needsPaymentState,
                    dueActionChoice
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
    dueActionChoice: MutableState<DueRecord?>
) {
    // Setting the key is what makes DuesStatusScreen find this due in duesByKey and switch to its
    // payment sheet.
    setDueKey(dueKeyState, makeDueKey(record.apartmentId, record.month, record.year))
    // Cleared so that a form opened by this click starts as a new payment instead of editing
    // whatever payment was chosen last.
    setPaymentId(paymentIdState, null)
    // For example, a due with paidAmount 0.0 and only a cancelled payment opens the form at once;
    // a due with paidAmount 0.0 but one active payment opens only the sheet.
    setNeedsPayment(
        needsPaymentState,
        record.paidAmount <= 0.0 &&
            payments.none {
                !it.isCancelled &&
                    it.apartmentId == record.apartmentId &&
                    it.dueMonth == record.month &&
                    it.dueYear == record.year
            }
    )
    // Picking a due closes its action dialog.
    setDueRecord(dueActionChoice, null)
}

/**
 * remember has no keys here, so the lambda built on first composition, capturing that first
 * dueActionChoice holder, is kept for later recompositions.
 */
@Composable
private fun DueClearButton(dueActionChoice: MutableState<DueRecord?>) {
    TextButton(
        onClick = remember { { clearDueRecord(dueActionChoice) } },
        content = { Text("") }
    )
}

/**
 * Hides the confirmation by writing false through setConfirmOpen.
 */
private fun hideConfirm(confirmOpen: MutableState<Boolean>) {
    setConfirmOpen(confirmOpen, false)
}

/**
 * Clears the form flag, the edited payment and the due key together; with the key null, openDue
 * becomes null and the screen falls back to the main list. Used as the payment sheet's back
 * action.
 */
private fun resetPaymentState(
    needsPayment: MutableState<Boolean>,
    paymentId: MutableState<String?>,
    dueKey: MutableState<String?>
) {
    setNeedsPayment(needsPayment, false)
    setPaymentId(paymentId, null)
    setDueKey(dueKey, null)
}

/**
 * Performs the same three resets as resetPaymentState, in the same order.
 */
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
 * Closes only the form; the due key is kept, so the payment sheet stays on screen behind it.
 */
private fun closePaymentDialog(
    needsPayment: MutableState<Boolean>,
    paymentId: MutableState<String?>
) {
    setNeedsPayment(needsPayment, false)
    setPaymentId(paymentId, null)
}

/**
 * Performs the same three resets as resetPaymentState, in the same order.
 */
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
 * Used by the sheet's add button: with the id null, the sheet's id lookup picks no earlier
 * payment, so the form opens empty for a new payment.
 */
private fun selectPaymentPrompt(
    paymentId: MutableState<String?>,
    needsPayment: MutableState<Boolean>
) {
    setPaymentId(paymentId, null)
    setNeedsPayment(needsPayment, true)
}

/**
 * Stores the payment's id before opening the form, so DuePaymentsSheet hands that active payment
 * to DuePaymentForm as the one being edited.
 */
private fun selectPayment(
    paymentId: MutableState<String?>,
    needsPayment: MutableState<Boolean>,
    payment: DuePaymentRecord
) {
    setPaymentId(paymentId, payment.id)
    setNeedsPayment(needsPayment, true)
}

/**
 * Closes the delete dialog by writing false.
 */
private fun hideDeleteDialog(state: MutableState<Boolean>) {
    setDeleteOpen(state, false)
}

/**
 * Writes false, the same as hideDeleteDialog.
 */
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

/**
 * Blocks compare as text, so "A" sorts before "B" and "10" sorts before "9".
 */
internal fun apartmentBlockKey(apartment: ApartmentRecord): Comparable<*> =
    apartment.block

/**
 * A number that does not parse as an integer gets Int.MAX_VALUE, so "2", "10", "B" sort as 2, 10,
 * B rather than in text order, which would put "10" first.
 */
internal fun apartmentNumberKey(apartment: ApartmentRecord): Comparable<*> =
    apartment.number.toIntOrNull() ?: Int.MAX_VALUE

/**
 * Last tie-breaker: decides among numbers with the same integer key, such as "3" and "03", or
 * among the non-numeric numbers that all share Int.MAX_VALUE.
 */
internal fun apartmentNumberText(apartment: ApartmentRecord): Comparable<*> =
    apartment.number

/**
 * Compares the due's year text with the filter text, so "2024" matches only "2024" exactly.
 */
private fun isSameYear(state: MutableState<String?>, dueRecord: DueRecord): Boolean =
    dueRecord.year == readYearFilter(state)

/**
 * Used as the predicate that splits a due's payments into active and cancelled lists.
 */
private fun isNotCancelled(payment: DuePaymentRecord): Boolean = !payment.isCancelled

/**
 * Built through makeDueKey so a payment's key equals the key of the due it pays, which is how
 * DuePaymentsSheet finds a due's payments.
 */
private fun paymentDueKey(payment: DuePaymentRecord): String =
    makeDueKey(payment.apartmentId, payment.dueMonth, payment.dueYear)

/**
 * Top bar of the payment sheet, with the same title as the main screen.
 */
@Composable
fun DuePaymentsTopBar(onBack: () -> Unit) {
    ScreenTopBar(title = "Aidat Durumu", onBack = onBack)
}

/**
 * "Aidat Durumu": every apartment's dues of the chosen year, month by month, with their payments,
 * the debtors and the bulk management of the dues. A payment adds its income to incomes and a
 * cancelled payment takes it out again.
 */
@Composable
fun DuesStatusScreen(incomes: MutableList<IncomeRecord>, onBack: () -> Unit) {
    // Remembered so one repository instance serves the loads, the payment form and the bulk screen
    // for as long as this screen stays composed.
    val repository = remember { FirestoreRepository() }
    // The index in this list is the month number minus one; dues and payments must name their
    // months exactly like this for the index lookups in buildDueDebtorRows and isDueReached to
    // work.
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    // Snapshot lists, so the later additions, replacements and removals make every derived value
    // below recompute.
    val apartments = remember { mutableStateListOf<ApartmentRecord>() }
    val dues = remember { mutableStateListOf<DueRecord>() }
    val duePayments = remember { mutableStateListOf<DuePaymentRecord>() }
    // Starts true so the loading content shows until the load chain either fills the lists or
    // fails.
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // The year is kept as text because dues store their year as text; it starts at the current
    // year.
    val selectedYear = remember { mutableStateOf(LocalDate.now().year.toString()) }
    val infoMessage = remember { mutableStateOf("") }
    // Holds the due whose action dialog is open; null means no dialog.
    val dueActionChoice = remember { mutableStateOf<DueRecord?>(null) }
    // The apartment list stays collapsed behind a button until this becomes true.
    val isListExpanded = remember { mutableStateOf(false) }
    // While true, the debtors screen replaces everything else.
    val debtorsSelected = remember { mutableStateOf(false) }
    // While true, BulkDuesManageScreen replaces the main list and the payment sheet.
    val manageSelected = remember { mutableStateOf(false) }
    // Key of the due whose payment sheet is open; null shows no sheet.
    val dueKey = remember { mutableStateOf<String?>(null) }
    // Id of the payment being edited in the form; null means a new payment.
    val paymentId = remember { mutableStateOf<String?>(null) }
    // While true, DuePaymentsSheet draws DuePaymentForm over itself.
    val needsPayment = remember { mutableStateOf(false) }
    // Handed to the sheet's cancel action and label so they can tell which payment is being
    // processed.
    val processingPaymentId = remember { mutableStateOf<String?>(null) }
    // Feedback text shown inside the payment sheet, such as the confirmation after a save.
    val message = remember { mutableStateOf("") }

    // Keyed on Unit, so the load runs once when the screen enters composition and not again on
    // recomposition, which keeps the lists from being filled twice.
    LaunchedEffect(Unit) {
        // Shared by all three loads: it stores the exception message, or "Bilinmeyen hata" when
        // there is none, and ends loading so the error content can appear.
        val failed: (Exception) -> Unit = { error.value = it.message ?: "Bilinmeyen hata"; setLoading(loading, false) }
        // Dues are requested only after apartments arrive, and payments only after dues; the three
        // lists are filled together in the innermost success callback, so the screen never shows
        // apartments without their dues and payments.
        repository.loadApartments({ loadedApartments ->
            repository.loadDues({ loadedDues ->
                repository.loadDuePayments({ loadedPayments ->
                    apartments.addAll(loadedApartments)
                    dues.addAll(loadedDues)
                    duePayments.addAll(loadedPayments)
                    // Loading ends only after all three lists are filled.
                    setLoading(loading, false)
                }, failed)
            }, failed)
        }, failed)
    }

    // Sorted by type rank, then block, then numeric number, then number text; e.g. Dükkan A-1,
    // Daire B-2, Daire A-10, Daire A-2 become Daire A-2, Daire A-10, Daire B-2, Dükkan A-1.
    val sortedApartments = apartments.sortedWith(compareBy(::apartmentTypeRank, ::apartmentBlockKey, ::apartmentNumberKey, ::apartmentNumberText))
    // associateBy keeps the last due for a repeated key, so two records for the same apartment,
    // month and year show as one.
    val duesByKey = dues.associateBy { makeDueKey(it.apartmentId, it.month, it.year) }
    // Rebuilt on every recomposition, so a saved payment or a change of year updates the debtor
    // count and total at once.
    val debtors = buildDueDebtorRows(sortedApartments, dues, selectedYear.value, months)
    // The current year is always offered even with no dues yet; four-digit year strings sort
    // correctly as text, e.g. dues in "2023" and "2024" in 2025 give ["2025", "2024", "2023"].
    val years = (dues.map { it.year } + LocalDate.now().year.toString()).distinct().sortedDescending()
    // Null when no key is set or when no due matches the key any more, for example after it was
    // removed in bulk.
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
        // The branches are tested in this order, so the debtors screen and then the bulk screen
        // win over an open payment sheet; each sub-screen's back action clears only its own flag.
        debtorsSelected.value -> DueDebtorsScreen(debtors, selectedYear.value) { debtorsSelected.value = false }
        // The bulk screen receives the same snapshot lists, so its deletions and updates show in
        // this screen's derived values when it closes.
        manageSelected.value -> BulkDuesManageScreen(selectedYear.value, sortedApartments, dues, duePayments, repository) { manageSelected.value = false }
        // The label comes from the first sorted apartment whose apartmentId matches the due; when
        // none matches the label is an empty string.
        openDue != null -> DuePaymentsSheet(
            openDue,
            sortedApartments.firstOrNull { apartmentId(it) == openDue.apartmentId }?.let(::buildApartmentLabel).orEmpty(),
            dues, duePayments, incomes, repository, paymentId, needsPayment, processingPaymentId, message
        ) { resetPaymentState(needsPayment, paymentId, dueKey) }
        else -> Scaffold(topBar = { DuesStatusTopBar(onBack) }, containerColor = background) { innerPadding ->
            if (isLoading(loading)) {
                // Loading is checked before the error text, so an error appears only after the
                // failure handler has also ended loading.
                DuesStatusScreenLambdas.loadingUnitsContent(innerPadding)
            } else if (readErrorText(error) != null) {
                // Reached only when loading is over and an error message is set.
                DuesErrorContent(error, innerPadding)
            } else {
                // Bottom padding keeps the last row clear of the screen edge when scrolled to the
                // end.
                LazyColumn(modifier = Modifier.fillMaxSize().padding(innerPadding), contentPadding = PaddingValues(bottom = 24.dp)) {
                    item {
                        // Picking a year writes selectedYear, which changes the debtors, the list
                        // title and the dues shown per apartment on the next recomposition.
                        DuesStatusYearSelector(Modifier.padding(start = 16.dp, top = 14.dp, end = 16.dp), selectedYear.value, years) {
                            setSelectedYear(selectedYear, it)
                        }
                    }
                    item(content = DuesStatusScreenLambdas.legendItem)
                    // The debtors button is enabled only when the selected year has at least one
                    // debtor.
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
                    // The info surface appears only while infoMessage holds non-blank text.
                    if (infoMessage.value.isNotBlank()) item { SummarySurface(infoMessage) }
                    // With no apartments at all, the fixed message replaces both the expand button
                    // and the list.
                    if (sortedApartments.isEmpty()) {
                        item(content = DuesStatusScreenLambdas.noUnitsMessage)
                    } else if (!isListExpanded.value) {
                        // Until expanded, only the button that expands the list is shown.
                        item { OutlinedActionItem(isListExpanded) }
                    } else {
                        // The title repeats the selected year above the expanded list.
                        item { ListTitleText(selectedYear) }
                        // Keys come from apartment ids; Compose requires lazy keys to be unique,
                        // so two apartments with the same id cannot both be listed.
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
    // Picks the payments whose apartment, month and year key equals this due's key.
    val payments = duePayments.filter { paymentDueKey(it) == makeDueKey(due.apartmentId, due.month, due.year) }
    // Active and cancelled payments are listed apart, and only active ones can be edited or
    // cancelled.
    val active = payments.filter(::isNotCancelled)
    val cancelled = payments.filterNot(::isNotCancelled)
    // The form is drawn before the Scaffold but as a dialog, so it appears over the sheet.
    if (isSheetOpen(needsPayment)) {
        // The edited payment is looked up among active payments only; an id with no active match
        // opens the form as a new payment.
        DuePaymentForm(due, apartmentLabel, active.firstOrNull { it.id == readPaymentId(paymentId) }, dues, duePayments, incomes, repository, paymentId, needsPayment, message)
    }
    // The back action given by DuesStatusScreen clears the due key, which closes this sheet.
    Scaffold(topBar = { DuePaymentsTopBar(onBack) }, containerColor = background) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(innerPadding).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(vertical = 14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                Column {
                    DueMonthLabel(due)
                    // Shows the due amount next to the amount paid so far, both through formatTl.
                    Text("$apartmentLabel · Tutar ${formatTl(due.amount)} · Ödenen ${formatTl(due.paidAmount)}", color = secondaryText, fontSize = 13.sp)
                }
            }
            item {
                // Opens the form for a new payment with any earlier edit id cleared.
                Button(
                    onClick = { selectPaymentPrompt(paymentId, needsPayment) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = topBlue),
                    content = ComposableSingletons.addPaymentLabel
                )
            }
            // The message is shown only when non-blank.
            if (message.value.isNotBlank()) item { Text(message.value, color = textDark, fontSize = 13.sp) }
            item(content = ComposableSingletons.paymentsHeader)
            if (active.isEmpty()) item(content = ComposableSingletons.noPaymentsText)
            // Payments are keyed by id, so the rows keep their identity while the list changes.
            items(active, key = { it.id }) { payment ->
                DuePaymentRow(payment) {
                    // Editing stores the payment's id and opens the form, which then starts from
                    // that payment's values.
                    TextButton(onClick = editPaymentAction(payment) { selectPayment(paymentId, needsPayment, it) }, content = ComposableSingletons.editPaymentLabel)
                    // The cancel action receives every list and state it may update, including
                    // incomes, so a cancelled payment's income can be taken out again.
                    TextButton(onClick = cancelPaymentAction(duePayments, dues, payment, repository, processingPaymentId, due, incomes, message)) {
                        PaymentCancelLabel(payment, processingPaymentId)
                    }
                }
            }
            if (cancelled.isNotEmpty()) {
                item(content = ComposableSingletons.cancelledPaymentsHeader)
                // Cancelled payments get an empty action slot, so they can be seen but not
                // changed.
                items(cancelled, key = { it.id }) { payment -> DuePaymentRow(payment) {} }
            }
        }
    }
}

/**
 * One payment card: amount, date and payment type, the note when present, and the caller's action
 * buttons on the right.
 */
@Composable
private fun DuePaymentRow(payment: DuePaymentRecord, actions: @Composable RowScope.() -> Unit) {
    Card(shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) lets the text column take the space the action buttons leave.
            Column(modifier = Modifier.weight(1f)) {
                Text(formatTl(payment.amount), color = textDark, fontWeight = FontWeight.Bold)
                Text("${payment.day} ${payment.month} ${payment.year} • ${payment.paymentType}", color = secondaryText, fontSize = 12.sp)
                // The note line is drawn only when the note is not blank.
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
    // Read once per composition to fill the defaults of a new payment and to centre the year
    // range.
    val today = LocalDate.now()
    val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    // remember is keyed on editing, so choosing another payment, or switching to a new one, resets
    // every field to that payment's values.
    val amount = remember(editing) { mutableStateOf(editing?.amount?.toString() ?: "") }
    val paymentType = remember(editing) { mutableStateOf(editing?.paymentType ?: "Nakit") }
    val day = remember(editing) { mutableStateOf(editing?.day ?: today.dayOfMonth.toString()) }
    // monthValue runs 1 to 12, so subtracting one gives the index into months; in March this is
    // "Mart".
    val month = remember(editing) { mutableStateOf(editing?.month ?: months[today.monthValue - 1]) }
    val year = remember(editing) { mutableStateOf(editing?.year ?: today.year.toString()) }
    val note = remember(editing) { mutableStateOf(editing?.note ?: "") }
    // Not keyed on editing, so the busy flag survives a change of edited payment while a save is
    // still running.
    val saving = remember { mutableStateOf(false) }
    // Cleared whenever the amount is edited, so an old validation message does not stay on screen.
    val formError = remember { mutableStateOf("") }

    // Outside taps and back are ignored while saving, so the dialog cannot close under a running
    // save.
    AlertDialog(
        onDismissRequest = { if (!saving.value) closePaymentDialog(needsPayment, paymentId) },
        title = { DueMonthLabel(due) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = amount.value,
                    onValueChange = { amount.value = it; formError.value = "" },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableSingletons.paymentAmountLabel,
                    trailingIcon = ComposableSingletons.currencySuffix,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                    singleLine = true
                )
                // Payment type is one of two fixed choices, with "Nakit" as the default for new
                // payments.
                ChoiceRow(listOf("Nakit", "Banka"), paymentType.value) { paymentType.value = it }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The day list is 1 to 31 for every month; the choice is kept as text.
                    DropdownSelector(Modifier.weight(0.8f), "Gün", day.value, (1..31).map { it.toString() }) { day.value = it }
                    DropdownSelector(Modifier.weight(1.2f), "Ay", month.value, months) { month.value = it }
                    // Offers eleven years, from five before the current year to five after it.
                    DropdownSelector(Modifier.weight(1.0f), "Yıl", year.value, (today.year - 5..today.year + 5).map { it.toString() }) { year.value = it }
                }
                OutlinedTextField(
                    value = note.value,
                    onValueChange = { note.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = ComposableSingletons.paymentNoteLabel,
                    placeholder = ComposableSingletons.optionalPlaceholder
                )
                // Validation and save errors appear under the fields.
                if (formError.value.isNotBlank()) Text(formError.value, color = red, fontSize = 12.sp)
            }
        },
        confirmButton = {
            TextButton(enabled = !saving.value, onClick = {
                // A comma is accepted as the decimal separator, so "12,5" is 12.5.
                val value = amount.value.replace(',', '.').toDoubleOrNull()
                if (value == null || !value.isFinite() || value <= 0.0) {
                    // For example "1.234,5" becomes "1.234.5", which does not parse, so this
                    // message shows; "0", "-5" and non-finite values land here too.
                    formError.value = "Geçerli bir ödeme tutarı girin."
                } else {
                    // An edit keeps its payment's id, so saving replaces that payment; a new
                    // payment gets a random UUID.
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
                    // For an edit the old amount is swapped for the new one: paid 300, old 100,
                    // new 150 gives 350; for a new payment nothing is subtracted. The result never
                    // goes below zero.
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
                    // Set before the call so the save button disables itself and the dialog cannot
                    // be dismissed.
                    saving.value = true
                    // Payment, updated due and income go to the repository in one call; the
                    // in-memory lists change only in the success callback.
                    repository.savePaymentBundle(payment, updatedDue, income, {
                        // Upsert by id: an edited payment replaces its old entry in place, a new
                        // one is appended.
                        val paymentIndex = duePayments.indexOfFirst { it.id == payment.id }
                        // Replacing at the same index keeps the payment's place in the sheet's
                        // list.
                        if (paymentIndex >= 0) duePayments[paymentIndex] = payment else duePayments.add(payment)
                        // The due is matched by apartment, month and year; when it is not in the
                        // list, nothing is replaced.
                        val dueIndex = dues.indexOfFirst { it.apartmentId == due.apartmentId && it.month == due.month && it.year == due.year }
                        if (dueIndex >= 0) dues[dueIndex] = updatedDue
                        // Whatever relatedIncomeFilter matches for this payment is removed before
                        // the new income is added.
                        incomes.removeAll(relatedIncomeFilter(payment))
                        incomes.add(income)
                        saving.value = false
                        message.value = "Ödeme kaydedildi ve gelire eklendi ✓"
                        // Only the form closes; the sheet stays open with the success message.
                        closePaymentDialog(needsPayment, paymentId)
                    }, { e ->
                        saving.value = false
                        // On failure the lists stay as they were and the dialog stays open with
                        // the error text, so the user can retry.
                        formError.value = "Ödeme kaydedilemedi: ${e.message ?: "Bilinmeyen hata"}"
                    })
                }
            }) {
                // The label shows progress while the save runs.
                Text(if (saving.value) "Kaydediliyor..." else "Kaydet", color = topBlue, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = { TextButton(onClick = { closePaymentDialog(needsPayment, paymentId) }, content = DuesStatusScreenLambdas.cancelOnlyLabel) }
    )
}

// Lazy-list item builders of the dues status screen: the debtors reminder button,
// the outlined list button, the due total, the message surface, the list title
// and the apartment key.

@Composable
internal fun LazyItemScope.DebtorsButtonItem(
    debtors: List<DueDebtorRow>,
    debtorsSelected: MutableState<Boolean>
) {
    // With no debtors the button is disabled and shows the no-debtor text instead of a count.
    val enabled = debtors.isNotEmpty()
    Button(
        onClick = { debtorsSelected.value = true },
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 10.dp, end = 16.dp)
            .height(52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = topBlue,
            disabledContainerColor = Color(0xFFD0D5DD)
        )
    ) {
        // The count in the label is the number of debtor apartments, not the number of unpaid
        // months.
        Text(
            text = if (debtors.isEmpty()) "Borçlu Daire Yok" else "Borçlulara Hatırlat (${debtors.size})",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
internal fun LazyItemScope.OutlinedActionItem(isListExpanded: MutableState<Boolean>) {
    // Sets the flag that expands the list in DuesStatusScreen; this button is drawn only while the
    // list is collapsed.
    OutlinedButton(
        onClick = { isListExpanded.value = true },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .height(48.dp),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(text = "Aidat Listesini Aç")
    }
}

@Composable
internal fun LazyItemScope.DueTotalText(debtors: List<DueDebtorRow>) {
    // Sums the remaining amount of each debtor row; those rows hold only dues whose due date has
    // passed, so later months of the year are not counted.
    val totalTl = debtors.sumOf { it.totalRemaining }
    Text(
        text = "Vadesi gelmiş toplam aidat borcu: ${formatTl(totalTl)}",
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 7.dp, end = 16.dp),
        color = secondaryText,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
internal fun LazyItemScope.SummarySurface(messageText: MutableState<String>) {
    // Drawn only when the screen's info message is non-blank.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp),
        shape = RoundedCornerShape(10.dp),
        color = Color(0xFFFFF4E5)
    ) {
        Text(
            text = messageText.value,
            modifier = Modifier.padding(11.dp),
            color = Color(0xFF8A5700),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
internal fun LazyItemScope.ListTitleText(selectedYear: MutableState<String>) {
    // The title includes the currently selected year.
    Text(
        text = "AİDAT LİSTESİ · ${selectedYear.value}",
        modifier = Modifier.padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 8.dp),
        color = topBlue,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

// Stable lazy-list key of an apartment row.
internal fun apartmentKey(apartment: ApartmentRecord): Any {
    return apartment.id
}

// State accessors of the bulk dues screen.
private fun bulkAmountText(state: MutableState<String>) = state.value
/**
 * "sil" means delete in confirmDialogButton; any other non-null value is treated as an amount
 * update.
 */
private fun bulkAction(state: MutableState<String?>) = state.value
private fun setBulkAction(state: MutableState<String?>, value: String?) { state.value = value }
private fun isBulkProcessing(state: MutableState<Boolean>) = state.value
private fun setBulkProcessing(state: MutableState<Boolean>, value: Boolean) { state.value = value }
private fun setBulkResult(state: MutableState<String>, value: String) { state.value = value }

// The list body below belongs to another variant of the screen (year picker, block filter), which is
// not wired; its types and its item builder were never written, so it draws an empty list.
private typealias Apartment = ApartmentRecord
private typealias Block = String
private fun bulkDuesYearBlockItems(vararg parts: Any?) = Unit

/**
 * The wording depends on updateMode: "sil" gives the delete text, anything else the update text
 * carrying the entered amount.
 */
@Composable
internal fun dialogText(
    updateYear: String,
    unpaidDues: List<DueRecord>,
    paidDues: List<DueRecord>,
    updateMode: MutableState<String?>,
    updateAmount: MutableState<String>
) {
    // The count shown is unpaidDues.size in both modes.
    Text(
        "$updateYear yılı için ${unpaidDues.size} aidat ${if (bulkAction(updateMode) == "sil") "silinecek" else "${bulkAmountText(updateAmount)} TL olarak güncellenecek"}. " +
            "Ödeme geçmişi bulunan ${paidDues.size} kayıt korunacak. İşlemi onaylıyor musunuz?"
    )
}

/**
 * Runs the confirmed bulk action on the unpaid dues only; dues with payment history stay untouched
 * and are counted in the result text.
 */
@Composable
internal fun confirmDialogButton(
    unpaidDues: List<DueRecord>,
    repo: FirestoreRepository,
    allDues: MutableList<DueRecord>,
    paidDues: List<DueRecord>,
    parsedAmount: Double?,
    isProcessing: MutableState<Boolean>,
    updateMode: MutableState<String?>,
    updateResult: MutableState<String>
) {
    Button(
        onClick = {
            if (!isBulkProcessing(isProcessing) && unpaidDues.isNotEmpty()) {
                // Set before the remote call, so a second tap is ignored by the guard above and
                // the button turns disabled.
                setBulkProcessing(isProcessing, true)
                // The action value "sil" is set by BulkDuesDeleteItem; "duzenle" from
                // BulkDuesEditItem falls through to the update branch.
                if (bulkAction(updateMode) == "sil") {
                    // The local list changes only inside the success callback; on failure it is
                    // left as it was.
                    repo.deleteUnpaidDues(unpaidDues, {
                        // Dues are matched by apartment, month and year rather than by object, so
                        // a copy of a deleted due in allDues is removed too.
                        val deletedKeys = unpaidDues.map { Triple(it.apartmentId, it.month, it.year) }.toSet()
                        allDues.removeAll { Triple(it.apartmentId, it.month, it.year) in deletedKeys }
                        // The result reports how many dues were deleted and how many were kept.
                        setBulkResult(updateResult, "${unpaidDues.size} aidat silindi. ${paidDues.size} korundu.")
                        setBulkProcessing(isProcessing, false)
                        // Clearing the action ends the confirmation step after a success, and the
                        // failure path does the same.
                        setBulkAction(updateMode, null)
                    }, { e ->
                        setBulkResult(updateResult, "Silme tamamlanamadı: ${e.message ?: "Bilinmeyen hata"}. Verileri yeniden yükleyin.")
                        setBulkProcessing(isProcessing, false)
                        setBulkAction(updateMode, null)
                    })
                } else {
                    // Precondition: parsedAmount must be non-null whenever the action is not
                    // "sil"; a null here throws.
                    val updated = unpaidDues.map { it.copy(amount = parsedAmount!!) }
                    repo.saveDues(updated, {
                        // Replace the saved records in place, matched by apartment, month and year
                        val updMap = updated.associateBy { Triple(it.apartmentId, it.month, it.year) }
                        // Replacing by index keeps each due's position in allDues; dues not in the
                        // update map stay as they were.
                        for (i in allDues.indices) {
                            updMap[Triple(allDues[i].apartmentId, allDues[i].month, allDues[i].year)]?.let { allDues[i] = it }
                        }
                        // The count is the number of updated records sent, not of entries replaced
                        // in allDues.
                        setBulkResult(updateResult, "${updated.size} aidat güncellendi. ${paidDues.size} korundu.")
                        setBulkProcessing(isProcessing, false)
                        setBulkAction(updateMode, null)
                    }, { e ->
                        setBulkResult(updateResult, "Güncelleme tamamlanamadı: ${e.message ?: "Bilinmeyen hata"}. Verileri yeniden yükleyin.")
                        setBulkProcessing(isProcessing, false)
                        setBulkAction(updateMode, null)
                    })
                }
            }
        },
        enabled = !isProcessing.value
    ) { Text(if (isProcessing.value) "İşleniyor..." else "Onayla") }
}

/**
 * Closes the confirmation by clearing the action; it is disabled while a bulk operation runs, so
 * it cannot close mid-operation.
 */
@Composable
internal fun dismissDialogButton(
    isProcessing: MutableState<Boolean>,
    showUpdateConfirm: MutableState<String?>
) {
    TextButton(
        onClick = { setBulkAction(showUpdateConfirm, null) },
        enabled = !isProcessing.value
    ) { Text("İptal") }
}

/**
 * Top bar of the bulk dues screen.
 */
@Composable
internal fun topBarContent(
    onBack: () -> Unit
) {
    ScreenTopBar("Aidatları Yönet", onBack)
}

@Composable
private fun bulkDuesYearBlockList(
    selectedYear: String,
    availableYears: List<DueRecord>,
    allDues: MutableList<DueRecord>,
    apartments: List<Apartment>,
    filteredDues: List<DueRecord>,
    showYearPicker: Boolean,
    isProcessing: MutableState<Boolean>,
    updateMode: MutableState<String>,
    blocks: List<Block>,
    updateResult: MutableState<String?>,
    dues: SnapshotStateList<DueRecord>,
    selectedBlockFilter: MutableState<String?>,
    updateAmount: MutableState<String>,
    showUpdateConfirm: MutableState<String?>,
    showYearPickerState: MutableState<Boolean>,
    it: PaddingValues
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(it)
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        bulkDuesYearBlockItems(availableYears, selectedYear, isProcessing, updateMode, blocks, updateResult, dues, allDues, apartments, filteredDues, selectedBlockFilter, showYearPicker, updateAmount, showUpdateConfirm, showYearPickerState, this)
    }
}

// Label of the month picker button on the bulk dues screen.
@Composable
internal fun RowScope.BulkDuesMonthButtonLabel(selectedMonth: MutableState<String>) {
    // The button text is the "Ay: " prefix followed by the selected month.
    Text("Ay: " + selectedMonth.value)
}

/**
 * Writes false so the month menu closes.
 */
internal fun closeBulkDuesMonthMenu(menuExpanded: MutableState<Boolean>) {
    menuExpanded.value = false
}

// One menu item per month; picking one selects it and closes the menu.
@Composable
internal fun ColumnScope.BulkDuesMonthMenuItems(
    months: List<String>,
    selectedMonth: MutableState<String>,
    menuExpanded: MutableState<Boolean>
) {
    // Items come in the order of months, so the menu lists the year from first to last month.
    for (month in months) {
        DropdownMenuItem(
            text = { Text(month) },
            onClick = {
                selectedMonth.value = month
                menuExpanded.value = false
            }
        )
    }
}

// Checking the box selects every apartment; unchecking clears the selection.
@Composable
internal fun LazyItemScope.BulkDuesSelectAllRow(
    apartments: List<ApartmentRecord>,
    selectAll: MutableState<Boolean>,
    selectedIds: SnapshotStateList<String>
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Checkbox(
            checked = selectAll.value,
            onCheckedChange = { checked ->
                selectAll.value = checked
                selectedIds.clear()
                if (checked) {
                    // Ids are added only after the clear above, so ticking the box again never
                    // duplicates an id.
                    selectedIds.addAll(apartments.map { apartmentId(it) })
                }
            }
        )
        Text("Tüm bağımsız bölümler", color = textDark)
    }
}

/**
 * Lazy-list key of an apartment row on the bulk screen; the same uniqueness rule as apartmentKey
 * applies.
 */
internal fun bulkDuesApartmentKey(record: ApartmentRecord): Any = record.id

/**
 * Only the sizes of the three lists are read, so they are typed List<*>.
 */
@Composable
internal fun LazyItemScope.BulkDuesSummaryCard(
    selectedDues: List<*>,
    eligibleDues: List<*>,
    protectedDues: List<*>
) {
    // Shows the selected count first, then the eligible and protected counts on one line.
    Surface(shape = RoundedCornerShape(12.dp), color = lightBlue) {
        Column(modifier = Modifier.fillMaxWidth().padding(14.dp)) {
            Text(
                "Seçilen aidat: " + selectedDues.size,
                color = topBlue,
                fontWeight = FontWeight.Bold
            )
            Text(
                "İşleme uygun: " + eligibleDues.size +
                    " · Ödeme geçmişi nedeniyle korunan: " + protectedDues.size,
                color = secondaryText,
                fontSize = 13.sp
            )
        }
    }
}

/**
 * Reader and writers for the bulk dues amount field, the pending action and the status text.
 */
private fun bulkDuesSelectedValue(state: MutableState<String>) = state.value
private fun setBulkDuesAction(state: MutableState<String?>, value: String) { state.value = value }
private fun bulkDuesStatusText(state: MutableState<String>) = state.value

@Composable
internal fun LazyItemScope.BulkDuesValueField(
    bulkDuesValue: MutableState<String>
) {
    // The field keeps raw text; parsing and validity are left to the caller that passes
    // isAmountValid to the edit button.
    OutlinedTextField(
        value = bulkDuesSelectedValue(bulkDuesValue),
        onValueChange = { newValue -> setBulkDuesValue(bulkDuesValue, newValue) },
        modifier = Modifier.fillMaxWidth(),
        label = { DuesStatusScreenLambdas.newDueAmountLabel() },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true
    )
}

@Composable
internal fun LazyItemScope.BulkDuesEditItem(
    unpaidDues: List<DueRecord>,
    isAmountValid: Boolean,
    bulkDuesBusyState: MutableState<Boolean>,
    bulkDuesAction: MutableState<String?>
) {
    // Enabled only with at least one unpaid due, isAmountValid true and no bulk operation
    // busy. With nothing selected the label shows 0 and the button stays disabled.
    Button(
        onClick = { setBulkDuesAction(bulkDuesAction, "duzenle") },
        modifier = Modifier.fillMaxWidth(),
        enabled = unpaidDues.isNotEmpty() && isAmountValid && !isLoading(bulkDuesBusyState),
        colors = ButtonDefaults.buttonColors(containerColor = topBlue)
    ) {
        // The count is the number of unpaid dues the edit will change.
        Text("Toplu Düzenle (${unpaidDues.size})")
    }
}

@Composable
internal fun LazyItemScope.BulkDuesDeleteItem(
    unpaidDues: List<DueRecord>,
    bulkDuesBusyState: MutableState<Boolean>,
    bulkDuesAction: MutableState<String?>
) {
    // Unlike the edit button, delete ignores isAmountValid and needs only a non-empty
    // selection and an idle busy flag.
    OutlinedButton(
        onClick = { setBulkDuesAction(bulkDuesAction, "sil") },
        modifier = Modifier.fillMaxWidth(),
        enabled = unpaidDues.isNotEmpty() && !isLoading(bulkDuesBusyState)
    ) {
        // The delete label is drawn in red and counts the unpaid dues that would be deleted.
        Text("Toplu Sil (${unpaidDues.size})", color = red)
    }
}

@Composable
internal fun LazyItemScope.BulkDuesStatusItem(bulkDuesStatus: MutableState<String>) {
    // Shows the bulk status text as given, with no check for a blank value.
    Text(
        text = bulkDuesStatusText(bulkDuesStatus),
        color = textDark,
        fontSize = 13.sp
    )
}

/**
 * Year dropdown: a clickable card shows the selected value and opens a menu of the options.
 */
@Composable
internal fun DuesStatusYearSelector(
    modifier: Modifier = Modifier,
    selectedValue: String,
    options: List<String>,
    onSelected: (String) -> Unit
) {
    // Local to this selector, so each selector keeps its own open or closed state.
    val expanded = remember { mutableStateOf(false) }

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Clicking anywhere on the card opens the menu.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { setYearMenuExpanded(expanded, true) },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFF7FAFD)),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            // yearSelectorContent draws the selected year inside the card.
            yearSelectorContent(selectedValue)
        }

        // Tapping outside the menu closes it.
        DropdownMenu(
            expanded = isYearMenuExpanded(expanded),
            onDismissRequest = { setYearMenuExpanded(expanded, false) }
        ) {
            // The menu items receive onSelected and the expanded holder together.
            yearMenuItems(options, onSelected, expanded)
        }
    }
}

// Dismiss button of the bulk reminder dialog.
@Composable
fun DebtorDialogDismissButton(showDebtorDialog: MutableState<Boolean>) {
    // Writing false closes the reminder dialog without sending anything.
    TextButton(onClick = { showDebtorDialog.value = false }) {
        Text("Vazgeç")
    }
}

@Composable
fun DueDebtorsTopBar(onBack: () -> Unit) {
    // Top bar of the debtors screen.
    ScreenTopBar("Aidat Borçluları", onBack)
}

// Debtor list content; reminderRows holds the debtors that can receive a bulk reminder.
@Composable
internal fun bulkScreenContent(
    selectedYear: String,
    debtorRows: List<DueDebtorRow>,
    totalRemaining: Double,
    reminderRows: List<DueDebtorRow>,
    skippedPhoneCount: Int,
    context: Context,
    showDebtorDialog: MutableState<Boolean>,
    selectedDebtorIndex: MutableState<Int?>,
    innerPadding: PaddingValues
) {
    // Bottom padding is larger than top so the last debtor card clears the screen edge.
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 14.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            // The summary card comes first and holds the bulk reminder button.
            DebtorSummaryItem(
                selectedYear = selectedYear,
                debtorRows = debtorRows,
                totalRemaining = totalRemaining,
                reminderRows = reminderRows,
                skippedPhoneCount = skippedPhoneCount,
                showDebtorDialog = showDebtorDialog
            )
        }

        val selectedIndex = selectedDebtorIndex.value
        // The selected index points into reminderRows, not debtorRows, and may outlive a shorter
        // list, so it is range-checked here; an out-of-range or null index just hides the detail
        // item instead of throwing.
        if (selectedIndex != null && reminderRows.isNotEmpty() && selectedIndex >= 0 && selectedIndex < reminderRows.size) {
            item {
                // reminderRows is passed as list so that the index checked above resolves
                // against the same list.
                DebtorItem(
                    index = selectedIndex,
                    list = reminderRows,
                    selectedYear = selectedYear,
                    context = context,
                    bulkReminderIndexState = selectedDebtorIndex
                )
            }
        }

        // With no debtor rows, the fixed message is shown instead of the list.
        if (debtorRows.isEmpty()) {
            item {
                DuesStatusScreenLambdas.debtUnitMessage(this)
            }
        } else {
            // Rows are keyed by apartment id through debtorItemKey, so each apartment can appear
            // only once.
            items(
                count = debtorRows.size,
                key = { index -> debtorItemKey(debtorRows[index]) }
            ) { index ->
                dueDebtorItemContent(
                    items = debtorRows,
                    selectedYear = selectedYear,
                    context = context,
                )(this, index)
            }
        }
    }
}

/**
 * Summary card: year, debtor count, total still owed, the bulk reminder button and how many
 * debtors lack a phone.
 */
@Composable
private fun DebtorSummaryItem(
    selectedYear: String,
    debtorRows: List<DueDebtorRow>,
    totalRemaining: Double,
    reminderRows: List<DueDebtorRow>,
    skippedPhoneCount: Int,
    showDebtorDialog: MutableState<Boolean>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Text(
                text = "$selectedYear Aidat Borçları",
                color = textDark,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "${debtorRows.size} borçlu daire",
                color = secondaryText,
                fontSize = 13.sp
            )
            Text(
                text = "Toplam ${formatTl(totalRemaining)}",
                color = red,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "Yalnızca vadesi gelmiş ve tamamen ödenmemiş aidatlar listelenir.",
                color = secondaryText,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )

            // The reminder button and the skipped-phone note appear only when there is at least
            // one debtor.
            if (debtorRows.isNotEmpty()) {
                Spacer(Modifier.height(3.dp))
                // The button is disabled when no debtor has a phone, even though debtors exist.
                val hasPhones = reminderRows.isNotEmpty()
                Button(
                    onClick = { showDebtorDialog.value = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    enabled = hasPhones,
                    shape = RoundedCornerShape(11.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = green,
                        disabledContainerColor = Color(0xFFD0D5DD)
                    )
                ) {
                    // The label counts the rows that have a phone, not all debtors.
                    BulkSendLabel(reminderRows)
                }
                // The note is shown only when some debtors were left out for lack of a phone.
                if (skippedPhoneCount > 0) {
                    Text(
                        text = "$skippedPhoneCount dairenin telefon bilgisi olmadığı için toplu hatırlatmaya dahil edilmeyecek.",
                        color = Color(0xFF8A5700),
                        fontSize = 11.sp,
                        lineHeight = 15.sp
                    )
                }
            }
        }
    }
}

/**
 * With an empty list the label reads that there is no phone to send to; otherwise it shows the
 * count.
 */
@Composable
fun RowScope.BulkSendLabel(
    list: List<DueDebtorRow>
) {
    Text(
        text = if (list.isEmpty()) "Gönderilecek Telefon Yok" else "Tüm Borçlulara Hatırlat (${list.size})",
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
}

// Progress card of the bulk reminder: shows which debtor's message was opened and
// either moves on to the next debtor or closes the flow after the last one.
@Composable
fun LazyItemScope.DebtorItem(
    index: Int,
    list: List<DueDebtorRow>,
    selectedYear: String,
    context: Context,
    bulkReminderIndexState: MutableState<Int?>
) {
    // Decides both the hint text and whether the main button finishes the flow or moves on.
    val isLast = index == list.lastIndex

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = lightBlue
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "Toplu Hatırlatma",
                color = topBlue,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // Counts from one: index 0 of 3 rows reads "1 / 3".
            Text(
                text = "${index + 1} / ${list.size} mesaj açıldı.",
                color = textDark,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )

            // The last row gets the finishing hint; other rows get the hint to return and move on.
            Text(
                text = if (isLast) {
                    "Son borçlu için WhatsApp açıldı. Gönderim bittiyse işlemi tamamlayabilirsiniz."
                } else {
                    "WhatsApp'ta mesajı gönderdikten sonra uygulamaya dönüp sıradaki borçluya geçin."
                },
                color = secondaryText,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Closing writes null, which makes bulkScreenContent stop drawing this card.
                OutlinedButton(
                    onClick = {
                        setOpenedRow(
                            state = bulkReminderIndexState,
                            value = null
                        )
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Text("Kapat")
                }

                // The same button finishes on the last row and advances otherwise.
                Button(
                    onClick = {
                        if (isLast) {
                            // After the last row the index is cleared, the same as pressing close.
                            setOpenedRow(
                                state = bulkReminderIndexState,
                                value = null
                            )
                        } else {
                            // Moves to the next row of the same list with index + 1, which stays
                            // in range because this branch runs only when the row is not the last.
                            openBulkRow(
                                rowsWithPhone = list,
                                selectedYear = selectedYear,
                                context = context,
                                selectedBulkRow = bulkReminderIndexState,
                                index = index + 1
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = topBlue
                    )
                ) {
                    Text(
                        text = if (isLast) "Tamamlandı" else "Sıradaki",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * Keys a debtor row by its apartment's id.
 */
fun debtorItemKey(
    item: DueDebtorRow
): Any {
    return item.apartment.id
}

/**
 * Joins the parts that are present: block "A", type "Daire", number "5" gives "A Blok • Daire 5";
 * with a blank block it gives "Daire 5".
 */
fun buildApartmentLabel(
    apartment: ApartmentRecord
): String {
    return buildString {
        if (apartment.block.isNotBlank()) {
            append("${apartment.block} Blok • ")
        }

        if (apartment.type.isNotBlank()) {
            append("${apartment.type} ")
        }

        // trim drops the trailing space the type leaves when the number is empty.
        append(apartment.number)
    }.trim()
}

/**
 * Falls back from the reminder contact to the occupant, then the owner, and then the fixed "Daire
 * sakini"; buildReminderMessage recognises that fixed text and leaves the name out of the
 * greeting.
 */
fun debtorPersonName(
    row: DueDebtorRow
): String {
    return row.contactName.ifBlank {
        row.apartment.occupantName.ifBlank {
            row.apartment.ownerName.ifBlank {
                "Daire sakini"
            }
        }
    }
}

// One debtor apartment: what it still owes for its reached months, and whom to remind.
data class DueDebtorRow(
    val apartment: ApartmentRecord,
    val totalRemaining: Double,
    val dueMonths: List<String>,
    val contactName: String,
    val phone: String
)

// Builds one row per apartment that has reached, unpaid dues in the selected year.
internal fun buildDueDebtorRows(
    apartments: List<ApartmentRecord>,
    dues: List<DueRecord>,
    selectedYear: String,
    months: List<String>
): List<DueDebtorRow> {
    /**
     * One date is read for all apartments, so every due is measured against the same day.
     */
    val today = LocalDate.now()
    /**
     * Per apartment, keeps the selected year's dues that still owe more than 0.009, whose due date
     * has been reached, ordered by month index with unknown month names last; e.g. amount 100 with
     * 99.995 paid leaves 0.005 and counts as paid.
     */
    return apartments
        .mapNotNull { apartment ->
            val aptDues = dues
                .filter { it.apartmentId == apartmentId(apartment) && it.year == selectedYear }
                .filter { it.amount - it.paidAmount > 0.009 }
                .filter { isDueReached(it, months, today) }
                .sortedWith(compareBy({ months.indexOf(it.month).let { i -> if (i < 0) Int.MAX_VALUE else i } }))

            // Apartments with nothing due are dropped by mapNotNull.
            if (aptDues.isEmpty()) {
                null
            } else {
                // An occupant phone makes the occupant the reminder contact; otherwise the owner's
                // name and phone are used, even when the owner's phone is blank.
                val usesTenant = apartment.occupantPhone.isNotBlank()
                // The total adds each remaining amount, never below zero; the row list is then
                // sorted by block, numeric number and number text, with no type rank.
                DueDebtorRow(
                    apartment = apartment,
                    totalRemaining = aptDues.sumOf { (it.amount - it.paidAmount).coerceAtLeast(0.0) },
                    dueMonths = aptDues.map { it.month },
                    contactName = if (usesTenant) apartment.occupantName else apartment.ownerName,
                    phone = if (usesTenant) apartment.occupantPhone else apartment.ownerPhone
                )
            }
        }
        .sortedWith(
            compareBy(
                { it.apartment.block },
                { it.apartment.number.toIntOrNull() ?: Int.MAX_VALUE },
                { it.apartment.number }
            )
        )
}

/**
 * A due counts as reached from its due date on: the due day within its month, clamped to that
 * month's length.
 */
internal fun isDueReached(due: DueRecord, months: List<String>, today: LocalDate): Boolean {
    // A year that does not parse makes the due never reached, so it never shows as debt.
    val year = due.year.toIntOrNull() ?: return false
    // A month name missing from months also makes the due never reached.
    val monthIndex = months.indexOf(due.month)
    if (monthIndex < 0) return false

    val monthNumber = monthIndex + 1
    // YearMonth gives the real month length, including leap years.
    val lastDay = YearMonth.of(year, monthNumber).lengthOfMonth()
    // A missing or non-numeric day means the first of the month; "31" in Şubat 2024 becomes 29,
    // since that February has 29 days.
    val dueDay = (due.dueDay.toIntOrNull() ?: 1).coerceIn(1, lastDay)
    val dueDate = LocalDate.of(year, monthNumber, dueDay)

    // True on the due date itself and after it, false on any earlier day.
    return !today.isBefore(dueDate)
}

/**
 * Builds the reminder text: greeting, apartment label, the months owed and the total formatted by
 * formatTl.
 */
fun buildReminderMessage(
    personName: String,
    apartmentLabel: String,
    months: List<String>,
    year: String,
    amount: Double
): String {
    // One month gives the singular period wording; several months are joined with commas before
    // the year and the plural wording.
    val period = if (months.size == 1) {
        "${months.first()} $year dönemi"
    } else {
        "${months.joinToString(", ")} $year dönemleri"
    }

    // A blank name or the fixed fallback name leaves only the plain greeting with no name.
    val greetingName = if (personName.isBlank() || personName == "Daire sakini") "" else " $personName"

    // The second string starts with "ne", which is joined straight onto the last word of the
    // period text.
    return "Merhaba$greetingName, $apartmentLabel için $period" +
        "ne ait toplam ${formatTl(amount)} aidat borcu görünmektedir. " +
        "Ödeme yaptıysanız lütfen bu mesajı dikkate almayınız. Teşekkür ederiz."
}

/**
 * A blank phone does nothing.
 */
fun openDialer(context: Context, phone: String) {
    if (phone.isBlank()) return
    // Only digits and '+' are kept, so spaces, dashes and brackets do not reach the tel: URI.
    val cleaned = phone.filter { it.isDigit() || it == '+' }
    // ACTION_DIAL opens the dialer with the number filled in; it does not start the call.
    val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$cleaned"))
    context.startActivity(intent)
}

/**
 * A number that is blank after normalising does nothing.
 */
fun openWhatsAppReminder(context: Context, phone: String, message: String) {
    // The number is normalised to the country-coded digit form used in the wa.me path.
    val number = normalizeTurkishPhoneForWhatsApp(phone)
    if (number.isBlank()) return
    // Uri.encode escapes the message so spaces, commas and Turkish letters are carried in the text
    // parameter.
    val uri = Uri.parse("https://wa.me/$number?text=${Uri.encode(message)}")
    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
}

// Turns local Turkish numbers (0XXXXXXXXXX or 5XXXXXXXXX) into the 90-prefixed form wa.me expects.
private fun normalizeTurkishPhoneForWhatsApp(phone: String): String {
    // Keeps digits only, so a leading '+' and any separators are dropped.
    var digits = phone.filter { it.isDigit() }
    // A leading 00 international prefix is removed, so 0090 followed by the number becomes 90
    // followed by it.
    if (digits.startsWith("00")) digits = digits.drop(2)
    // Twelve or more digits starting with 90 are taken as already country-coded and returned as
    // they are.
    if (digits.startsWith("90") && digits.length >= 12) return digits
    // Eleven digits with a leading 0 lose the 0 and gain 90, giving twelve digits.
    if (digits.startsWith("0") && digits.length == 11) return "90${digits.drop(1)}"
    // Ten digits starting with 5 gain the 90 prefix directly.
    if (digits.startsWith("5") && digits.length == 10) return "90$digits"
    // Any other form is returned as plain digits, unchanged.
    return digits
}

/**
 * Formats with the Turkish locale, which groups with dots and uses a comma for decimals: 1234.5
 * gives "1.234,5 TL" and 1000.0 gives "1.000 TL".
 */
fun formatTl(amount: Double): String {
    // A new formatter is built on each call, with zero to two fraction digits.
    val format = NumberFormat.getNumberInstance(Locale("tr", "TR")).apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 2
    }
    // The TL suffix is added after the formatted number.
    return "${format.format(amount)} TL"
}

/**
 * Fixed-width table header cell; the width is given in dp as an Int and the text is kept to one
 * line.
 */
@Composable
private fun AidatTableHeaderCell(text: String, width: Int) {
    Box(modifier = Modifier.width(width.dp), contentAlignment = Alignment.Center) {
        Text(text, color = Color(0xFF344054), fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 1)
    }
}

/**
 * Fixed-width, 48 dp tall text cell, left aligned, up to two lines.
 */
@Composable
private fun AidatTextCell(text: String, width: Int, fontWeight: FontWeight) {
    Box(modifier = Modifier.width(width.dp).height(48.dp).padding(horizontal = 7.dp), contentAlignment = Alignment.CenterStart) {
        Text(text, color = textDark, fontSize = 13.sp, fontWeight = fontWeight, lineHeight = 16.sp, maxLines = 2)
    }
}

/**
 * The whole 48 dp cell is clickable, not just the coloured square inside it.
 */
@Composable
private fun AidatStatusCell(status: AidatMonthStatus, width: Int, onClick: () -> Unit) {
    // Each of the four statuses gets its own background colour; the when covers every status, so
    // adding one needs a new branch here.
    val bg = when (status) {
        AidatMonthStatus.PAID -> green
        AidatMonthStatus.PARTIAL -> Color(0xFFF2A93B)
        AidatMonthStatus.UNPAID -> red
        AidatMonthStatus.NONE -> Color(0xFFD0D5DD)
    }

    // The symbols match those drawn by AidatLegend calls, so the legend and the cells must be
    // changed together.
    val symbol = when (status) {
        AidatMonthStatus.PAID -> "✓"
        AidatMonthStatus.PARTIAL -> "K"
        AidatMonthStatus.UNPAID -> "!"
        AidatMonthStatus.NONE -> "–"
    }

    // The cell width comes from the caller so cells line up with the header cells.
    Box(
        modifier = Modifier
            .width(width.dp)
            .height(48.dp)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(bg, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = symbol,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

/**
 * One legend entry: a small coloured square with a symbol, followed by its explanation.
 */
@Composable
internal fun AidatLegend(symbol: String, text: String, color: Color) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(22.dp)
                .background(color, RoundedCornerShape(5.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = symbol,
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.width(5.dp))

        Text(
            text = text,
            color = secondaryText,
            fontSize = 11.sp
        )
    }
}

// State setters used by the dues screens.

private fun duesStatusScreenLambda7(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun duesStatusScreenLambda18(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun duesStatusScreenLambda21(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun duesStatusScreenLambda27(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

/**
 * Writes the selected year; DuesStatusScreen's year selector calls this, and the new value changes
 * every year-based value derived on the next recomposition.
 */
internal fun setSelectedYear(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

/**
 * Stores the given due in the holder read as dueActionChoice, which is what opens the due action
 * dialog.
 */
internal fun duesStatusScreenLambda33(
    state: MutableState<DueRecord?>,
    value: DueRecord,
) {
    state.value = value
}

/**
 * Called by BulkDuesValueField on every keystroke with the raw text.
 */
internal fun setBulkDuesValue(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun bulkDuesManageScreenLambda130(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun bulkDuesManageScreenLambda133(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun bulkDuesManageScreenLambda139(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun dueDebtorsScreenLambda246(
    state: MutableState<Int>,
    value: Int,
) {
    state.value = value
}

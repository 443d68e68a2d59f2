package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import java.util.Locale

private fun isLoading(state: MutableState<Boolean>): Boolean = state.value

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
private fun makeDueKey(apartmentId: String?, month: String?, year: String?): String =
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

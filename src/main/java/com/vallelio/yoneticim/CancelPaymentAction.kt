/*
 * Builds the click handlers that cancel a payment. For a due payment, cancelPaymentAction finds
 * the payment and its due in the in-memory lists and prepares a cancelled copy and a due with a
 * reduced paid amount. It then marks the payment as processing and passes both records to the
 * repository, with cancelPaymentUpdate for success and paymentCancelErrorHandler for failure.
 * CancelPaymentAction does the same for a manual receivable's income, using RemovePaymentAction
 * and CancelErrorHandler as its callbacks.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

internal fun cancelPaymentAction(
    duePayments: MutableList<DuePaymentRecord>,
    dues: MutableList<DueRecord>,
    payment: DuePaymentRecord,
    repository: FirestoreRepository,
    processingPaymentIdState: MutableState<String?>,
    due: DueRecord,
    incomes: MutableList<IncomeRecord>,
    messageState: MutableState<String>
): () -> Unit {
    return {
        // Only one cancellation runs at a time: the processing id set below is cleared by the
        // success or error callback.
        if (processingPaymentIdState.value == null) {
            val paymentIndex = duePayments.indexOfFirst { currentPayment -> currentPayment.id == payment.id }
            // A due is identified by its apartment, month and year
            val dueIndex = dues.indexOfFirst { currentDue ->
                currentDue.apartmentId == due.apartmentId &&
                    currentDue.month == due.month &&
                    currentDue.year == due.year
            }
            // If either record is missing from the lists, the click does nothing.
            if (paymentIndex >= 0 && dueIndex >= 0) {
                val currentDue = dues[dueIndex]
                val cancelledPayment = payment.copy(isCancelled = true)
                // Paid amount never goes negative, e.g. 300 paid minus a 500 payment becomes 0.0
                // rather than -200.
                val updatedDue = currentDue.copy(paidAmount = (currentDue.paidAmount - payment.amount).coerceAtLeast(0.0))
                // Set before the repository call, so the label shows progress and later clicks
                // stop at the guard above.
                processingPaymentIdState.value = payment.id
                repository.cancelPaymentBundle(
                    cancelledPayment,
                    updatedDue,
                    cancelPaymentUpdate(duePayments, paymentIndex, cancelledPayment, dues, dueIndex, updatedDue, incomes, payment, processingPaymentIdState, messageState),
                    paymentCancelErrorHandler(processingPaymentIdState, messageState)
                )
            }
        }
    }
}

internal class CancelPaymentAction(
    private val payment: IncomeRecord,
    private val repository: FirestoreRepository,
    private val selected: ManualReceivableRecord,
    private val cancellingIncomeIdState: MutableState<String?>,
    private val manualReceivables: MutableList<ManualReceivableRecord>,
    private val incomes: MutableList<IncomeRecord>,
    private val selectedManualReceivableState: MutableState<ManualReceivableRecord?>,
    private val messageState: MutableState<String>,
) : () -> Unit {
    /**
     * Records the income id as being cancelled before the repository call, and passes the
     * receivable's id and current paid amount with the income.
     */
    override fun invoke() {
        cancellingIncomeIdState.value = payment.id
        repository.cancelManualCollectionBundle(
            selected.id,
            selected.paidAmount,
            payment,
            RemovePaymentAction(
                manualReceivables = manualReceivables,
                payment = payment,
                incomes = incomes,
                selected = selected,
                selectedManualReceivableState = selectedManualReceivableState,
                cancellingIncomeIdState = cancellingIncomeIdState,
                messageState = messageState,
            ),
            CancelErrorHandler(
                cancellingIncomeIdState = cancellingIncomeIdState,
                messageState = messageState,
            ),
        )
    }
}

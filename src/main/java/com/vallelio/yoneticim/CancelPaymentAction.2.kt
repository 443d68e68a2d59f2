package com.vallelio.yoneticim

import androidx.compose.runtime.MutableState

/**
 * Starts the remote cancel, with the local rollback and the error reset as its callbacks.
 */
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
    override fun invoke() {
        // Set before the call so the button shows the in-progress label until a callback clears
        // it.
        cancellingIncomeIdState.value = payment.id
        // The paid amount sent is the one captured when this action was built.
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

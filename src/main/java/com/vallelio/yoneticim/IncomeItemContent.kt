package com.vallelio.yoneticim

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Renders one income record as a white card; all form state is owned by the caller.
 */
@Composable
internal fun LazyItemScope.IncomeItemContent(
    index: Int,
    items: List<IncomeRecord>,
    editingIncome: MutableState<IncomeRecord?>,
    category: MutableState<String>,
    amount: MutableState<String>,
    day: MutableState<String>,
    month: MutableState<String>,
    year: MutableState<String>,
    paymentType: MutableState<String>,
    description: MutableState<String>,
    message: MutableState<String>,
    incomeToDelete: MutableState<IncomeRecord?>
) {
    // Throws IndexOutOfBoundsException unless index is within items, so callers must pass a valid
    // position.
    val income = items[index]
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(13.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(1.dp)
    ) {
        // The caller's MutableStates are handed through as-is, so edit and delete actions in the
        // card write straight into shared state.
        IncomeCard(
            income = income,
            editingIncome = editingIncome,
            category = category,
            amount = amount,
            day = day,
            month = month,
            year = year,
            paymentType = paymentType,
            description = description,
            message = message,
            incomeToDelete = incomeToDelete
        )
    }
}

/*
 * Draws one row of a lazy list of income records: a text line with amount, date and payment type,
 * and a button under it. The lazy list calls invoke with the row's scope and index. The button's
 * click handler is kept in the composer's remembered slot and rebuilt only when one of its inputs
 * changes. The three MutableState fields are shared with the rest of the screen. Values set
 * through them reach every row on the next recomposition.
 */
/**
 * The items list is read by index, so it must be the same list the lazy list was sized from.
 */
class IncomeItemContent(
    private val items: List<IncomeRecord>,
    private val repository: FirestoreRepository,
    private val selected: ManualReceivableRecord,
    private val manualReceivables: MutableList<ManualReceivableRecord>,
    private val incomes: MutableList<IncomeRecord>,
    private val cancellingIncomeIdState: MutableState<String?>,
    private val selectedManualReceivableState: MutableState<ManualReceivableRecord?>,
    private val messageState: MutableState<String>
) {
    @Composable operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer = currentComposer,
        changed: Int = 0
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Each parameter owns a bit field in changed. If the caller left the scope field at 0
        // (unknown), the composer is asked, and 4 (different) or 2 (same) is stored. The index
        // field is filled the same way, with 32 or 16.
        var dirty = changed
        if (changed and 6 == 0) {
            dirty =
                dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // Skip the row when neither the scope nor the index changed.
        if (dirty and 0x93 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }
            // An index outside items throws IndexOutOfBoundsException, because the row trusts the
            // list's item count.
            val payment = items[index]
            composer.startReplaceGroup(-2017576063)
            sourceInformation(composer, "CN(payment)*461@17683L2373:ReceivablesScreen.kt#pmr85m")
            Column {
                Text(
                    text = "${payment.amount} TL • ${payment.day} ${payment.month} ${payment.year} • ${payment.paymentType}"
                )
                // For example, once the cancelling id holds any string, every row's button turns
                // disabled until the id is reset to null.
                val enabled = cancellingIncomeIdState.value == null
                sourceInformationMarkerStart(
                    composer,
                    -1476642252,
                    "CC(remember):ReceivablesScreen.kt#9igjgp"
                )
                // The non-short-circuit or runs all five checks on every pass, so the composer
                // reads its slots in the same order each time. The equality checks are used for
                // the records. The identity checks are used for the repository and the lists.
                val invalid = composer.changed(payment) or
                        composer.changedInstance(repository) or
                        composer.changed(selected) or
                        composer.changedInstance(manualReceivables) or
                        composer.changedInstance(incomes)
                var value = composer.rememberedValue()
                // Composer.Empty marks the first composition of this row, when nothing has been
                // stored yet.
                if (invalid || value === Composer.Empty) {
                    value = CancelPaymentAction(
                        payment,
                        repository,
                        selected,
                        cancellingIncomeIdState,
                        manualReceivables,
                        incomes,
                        selectedManualReceivableState,
                        messageState
                    )
                    composer.updateRememberedValue(value)
                }
                val onClick = value as () -> Unit
                sourceInformationMarkerEnd(composer)
                TextButton(
                    onClick = onClick,
                    enabled = enabled,
                    content = { PaymentCancelButtonLabel(
                            payment,
                            cancellingIncomeIdState
                        )(this) }
                )
            }
            // This closes the group opened before the Column. Unbalanced start and end calls break
            // the composer's slot layout.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // When the row is skipped, the composer keeps the previously emitted UI unchanged.
            composer.skipToGroupEnd()
        }
    }
}

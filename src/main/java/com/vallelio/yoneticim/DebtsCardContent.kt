/*
 * Renders one debt as a card: a header with its title, a category-and-date line, an optional note
 * and the amount, then an edit/delete row and a full-width pay button. All screen state lives in
 * MutableState holders passed in by the caller. The card reads those holders during composition to
 * decide which buttons are enabled and which pay label to show, and writes them only from its
 * click actions. Editing copies the debt into the form holders and opens the form, while delete
 * and pay only store the debt in debtToDelete or debtToPay for whatever code observes those
 * holders.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import java.text.NumberFormat

/**
 * The ColumnScope receiver means this can only be called inside a Column; the card still builds
 * its own inner Column for padding and spacing.
 */
@Composable
internal fun ColumnScope.DebtsCardContent(
    debt: DebtRecord,
    trCurrency: NumberFormat,
    payingDebtId: MutableState<String?>,
    isSaving: MutableState<Boolean>,
    editingDebt: MutableState<DebtRecord?>,
    title: MutableState<String>,
    category: MutableState<String>,
    amount: MutableState<String>,
    day: MutableState<String>,
    month: MutableState<String>,
    year: MutableState<String>,
    note: MutableState<String>,
    message: MutableState<String>,
    showForm: MutableState<Boolean>,
    debtToDelete: MutableState<DebtRecord?>,
    debtToPay: MutableState<DebtRecord?>,
) {
    Column(
        modifier = Modifier.padding(15.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all width left after the amount, so long titles
            // wrap instead of pushing the amount out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = debt.title,
                    color = textDark,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // Category and date parts are joined as stored strings with no parsing, so
                // whatever day, month and year hold is shown verbatim.
                Text(
                    text = debt.category + " • " + debt.day + " " + debt.month + " " + debt.year,
                    color = secondaryText,
                    fontSize = 12.sp
                )
                // A blank note, including whitespace only, adds no Text at all, so the card stays
                // one line shorter.
                if (debt.note.isNotBlank()) {
                    Text(
                        text = debt.note,
                        color = secondaryText,
                        fontSize = 11.sp
                    )
                }
            }
            // The amount goes through the caller's NumberFormat, which decides the currency symbol
            // and grouping.
            Text(
                text = trCurrency.format(debt.amount),
                color = red,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Edit and delete stay disabled while a payment or a save is in progress.
            // Reading .value during composition subscribes this card to the state, so the buttons
            // re-enable by recomposition once it clears. Any non-null id disables the buttons,
            // whichever debt it belongs to.
            val isDisabled = payingDebtId.value != null || isSaving.value
            // remember(debt) keeps one lambda instance across recompositions; a new debt object
            // builds a new one, so the action never copies fields from an older debt.
            val editAction = remember(debt) {
                DebtsCardEditAction(
                    debt = debt,
                    payingDebtId = payingDebtId,
                    isSaving = isSaving,
                    editingDebt = editingDebt,
                    title = title,
                    category = category,
                    amount = amount,
                    day = day,
                    month = month,
                    year = year,
                    note = note,
                    message = message,
                    showForm = showForm
                )
            }
            OutlinedButton(
                modifier = Modifier.weight(1f).height(42.dp),
                onClick = editAction,
                enabled = !isDisabled,
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, Color(4292862952)),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.White
                ),
                content = DebtsScreenLambdas.editLabel
            )
            // Both buttons take weight(1f), so they split the row evenly after the 8.dp gap.
            // Same keying as the edit action: rebuilt only when debt changes, reading the captured
            // holders when clicked.
            val deleteAction = remember(debt) {
                DebtsCardDeleteAction(
                    debt = debt,
                    payingDebtId = payingDebtId,
                    isSaving = isSaving,
                    debtToDelete = debtToDelete
                )
            }
            OutlinedButton(
                modifier = Modifier.weight(1f).height(42.dp),
                onClick = deleteAction,
                enabled = !isDisabled,
                shape = RoundedCornerShape(10.dp),
                border = BorderStroke(1.dp, Color(4292862952)),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.White
                ),
                content = DebtsScreenLambdas.deleteLabel
            )
        }
        val payConfirmAction = remember(debt) {
            DebtsCardPayConfirmAction(
                debt = debt,
                payingDebtId = payingDebtId,
                debtToPay = debtToPay
            )
        }
        // Unlike edit and delete, enabled checks only payingDebtId and not isSaving, so pay stays
        // clickable while a save runs.
        Button(
            modifier = Modifier.fillMaxWidth().height(52.dp),
            onClick = payConfirmAction,
            enabled = payingDebtId.value == null,
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = topBlue
            ),
            content = {
                DebtsCardConfirmLabel(
                    debt = debt,
                    payingDebtId = payingDebtId
                )
            }
        )
    }
}

// Click actions of the card. Each reads the shared holders at click time and does nothing while a
// payment (or, for edit and delete, a save) is in flight.
private fun DebtsCardEditAction(
    debt: DebtRecord, payingDebtId: MutableState<String?>, isSaving: MutableState<Boolean>, editingDebt: MutableState<DebtRecord?>,
    title: MutableState<String>, category: MutableState<String>, amount: MutableState<String>, day: MutableState<String>,
    month: MutableState<String>, year: MutableState<String>, note: MutableState<String>, message: MutableState<String>, showForm: MutableState<Boolean>
): () -> Unit = {
    if (payingDebtId.value == null && !isSaving.value) {
        // The amount is put into the form through toString rather than trCurrency, so the field
        // gets the raw value without currency formatting.
        editingDebt.value = debt; title.value = debt.title; category.value = debt.category; amount.value = debt.amount.toString()
        // message is cleared so an earlier status text does not appear in the freshly opened form,
        // and showForm is set last, after every field is filled.
        day.value = debt.day; month.value = debt.month; year.value = debt.year; note.value = debt.note; message.value = ""; showForm.value = true
    }
}

/**
 * Only stores the debt in debtToDelete; nothing is removed here, the removal is left to whatever
 * code observes that holder.
 */
private fun DebtsCardDeleteAction(debt: DebtRecord, payingDebtId: MutableState<String?>, isSaving: MutableState<Boolean>, debtToDelete: MutableState<DebtRecord?>): () -> Unit =
    { if (payingDebtId.value == null && !isSaving.value) debtToDelete.value = debt }

/**
 * It does not set payingDebtId itself, so the guard only blocks clicks after other code has marked
 * a payment as running.
 */
private fun DebtsCardPayConfirmAction(debt: DebtRecord, payingDebtId: MutableState<String?>, debtToPay: MutableState<DebtRecord?>): () -> Unit =
    { if (payingDebtId.value == null) debtToPay.value = debt }

@Composable
private fun DebtsCardConfirmLabel(debt: DebtRecord, payingDebtId: MutableState<String?>) {
    // Comparing with this card's own id means only the card being paid shows the in-progress text;
    // the other cards keep the normal label while their buttons are disabled.
    Text(if (payingDebtId.value == debt.id) "Ödeniyor..." else "Öde", color = Color.White, fontWeight = FontWeight.Bold)
}

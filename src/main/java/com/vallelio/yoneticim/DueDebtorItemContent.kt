/*
 * Renders the dues debtor list. A factory returns the per-index item lambda, which works out the
 * apartment label, person name and reminder text for one row and passes them into a card. The card
 * composable shows those values and wires up the WhatsApp and dial actions. Both actions are
 * enabled only when the row has a phone.
 */
package com.vallelio.yoneticim

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Item content for the debtor list: one card per debtor row, with its reminder message prepared up front.
internal fun dueDebtorItemContent(
    items: List<DueDebtorRow>,
    selectedYear: String,
    context: Context
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val debtor = items[index]
    val debtorApartmentLabel = buildApartmentLabel(debtor.apartment)
    val debtorPersonName = debtorPersonName(debtor)
    val reminderMessage = buildReminderMessage(debtorPersonName, debtorApartmentLabel, debtor.dueMonths, selectedYear, debtor.totalRemaining)
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(15.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // This receives the reminder text already built; DebtorReminderContent only forwards it to
        // the WhatsApp action.
        DebtorReminderContent(
            debtor,
            debtorApartmentLabel,
            debtorPersonName,
            context,
            reminderMessage
        )
    }
}

// One debtor's card: the apartment, the person, the unpaid months with their total, and the
// WhatsApp reminder and call buttons; without a phone both are muted and a note says why.
@Composable
private fun DebtorReminderContent(row: DueDebtorRow, label: String, name: String, context: Context, message: String) {
    // Stacks the label, name, debt line, optional note and buttons with 6 dp between each.
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = textDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Text(name, color = secondaryText, fontSize = 12.sp)
        // The months are joined with commas, then the formatted total follows: months [A, B] give
        // "A, B · " and then formatTl's text for totalRemaining.
        Text("${row.dueMonths.joinToString(", ")} · ${formatTl(row.totalRemaining)}", color = red, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        // A blank phone (empty or only whitespace) adds the missing-phone note; the same check
        // disables both buttons below.
        if (row.phone.isBlank()) DuesStatusScreenLambdas.missingPhoneText()
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // weight(1f) on both buttons splits the row's width equally between them.
            Button(
                onClick = WhatsAppReminderAction(context, row, message),
                modifier = Modifier.weight(1f),
                enabled = row.phone.isNotBlank(),
                colors = ButtonDefaults.buttonColors(containerColor = green),
                content = DuesStatusScreenLambdas.whatsAppLabel
            )
            OutlinedButton(onClick = DialerAction(context, row), modifier = Modifier.weight(1f), enabled = row.phone.isNotBlank()) {
                // CallButtonLabel(row) returns a content lambda, which is called at once with this
                // RowScope as its receiver.
                CallButtonLabel(row)(this)
            }
        }
    }
}

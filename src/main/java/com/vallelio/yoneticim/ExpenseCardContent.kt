/*
 * Shows one expense as a card row with its category, date and payment type, an optional
 * description and a negative amount, plus edit and delete buttons. The expense is fixed per
 * instance, while the MutableState holders are passed in and shared with whatever reads them.
 * Editing copies the expense's fields into those holders and marks it as the one being edited.
 * Deleting only records the expense as pending deletion. Both buttons clear the message.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Every MutableState here is written, never read, so other code reacts to these changes.
 */
internal class ExpenseCardContent(
    private val expense: ExpenseRecord,
    private val editingExpense: MutableState<ExpenseRecord?>,
    private val category: MutableState<String>,
    private val amount: MutableState<String>,
    private val day: MutableState<String>,
    private val month: MutableState<String>,
    private val year: MutableState<String>,
    private val paymentType: MutableState<String>,
    private val description: MutableState<String>,
    private val message: MutableState<String>,
    private val expenseToDelete: MutableState<ExpenseRecord?>,
) {
    /**
     * Content is a ColumnScope extension, so it can only be called inside a Column's content.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(
            Modifier.fillMaxWidth().padding(13.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(Modifier.size(40.dp), shape = CircleShape, color = red.copy(alpha = 0.1f)) {
                Icon(Icons.Default.ShoppingCart, null, tint = red, modifier = Modifier.padding(10.dp))
            }
            Spacer(Modifier.size(10.dp))
            // weight(1f) gives this column all width left over, pushing the amount and buttons to
            // the row's end.
            Column(Modifier.weight(1f)) {
                Text(expense.category, fontWeight = FontWeight.Bold, fontSize = 16.sp, color = textDark)
                Text("${expense.day} ${expense.month} ${expense.year} • ${expense.paymentType}", color = secondaryText, fontSize = 12.sp)
                // Empty or whitespace-only descriptions add no line, so card height varies between
                // expenses.
                if (expense.description.isNotBlank()) Text(expense.description, color = secondaryText, fontSize = 12.sp)
            }
            // toInt() drops any fractional part for display only, while the edit handler copies
            // the amount with toString(), so the form can show more digits than the card.
            Text("-${expense.amount.toInt()} TL", color = red, fontWeight = FontWeight.Bold, fontSize = 15.sp)
            Spacer(Modifier.width(4.dp))
            Column(horizontalAlignment = Alignment.End) {
                // The edit handler normalises the payment type to one of the two values the form
                // expects before loading it.
                TextButton(
                    onClick = {
                        editingExpense.value = expense
                        category.value = expense.category
                        amount.value = expense.amount.toString()
                        day.value = expense.day
                        month.value = expense.month
                        year.value = expense.year
                        // Unknown payment types fall back to "Banka"
                        paymentType.value = expense.paymentType.takeIf { it == "Banka" || it == "Nakit" } ?: "Banka"
                        description.value = expense.description
                        message.value = ""
                    }
                ) {
                    Text("Düzenle", color = accentBlue, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
                // Delete does not remove anything here; it only stores the expense for whatever
                // watches expenseToDelete.
                TextButton(
                    onClick = {
                        expenseToDelete.value = expense
                        message.value = ""
                    }
                ) {
                    Text("Sil", color = red, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

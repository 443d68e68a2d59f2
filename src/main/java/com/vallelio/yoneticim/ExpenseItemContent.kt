/*
 * Renders one row of a lazy expense list. The index picks an ExpenseRecord from items, and that
 * record is drawn inside a white rounded card by ExpenseCardContent. The form fields, the message
 * and the pending-delete state are shared MutableState holders passed through unchanged. Whatever
 * the card writes to them is therefore seen by the owner of that state, and every row writes to
 * the same holders.
 */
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

class ExpenseItemContent(
    private val items: List<ExpenseRecord>,
    private val editingExpense: MutableState<ExpenseRecord?>,
    private val category: MutableState<String>,
    private val amount: MutableState<String>,
    private val day: MutableState<String>,
    private val month: MutableState<String>,
    private val year: MutableState<String>,
    private val paymentType: MutableState<String>,
    private val description: MutableState<String>,
    private val message: MutableState<String>,
    private val expenseToDelete: MutableState<ExpenseRecord?>
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Implements the composable item lambda of a lazy list, and itemScope goes unused.
     */
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        // The index must fall within items, so items has to be the list the lazy list was sized
        // from. Otherwise the lookup throws.
        val expense = items[index]

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(13.dp),
            colors = CardDefaults.cardColors(
                containerColor = Color.White
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = 1.dp
            )
        ) {
            // A new ExpenseCardContent is built on each recomposition, and its Content is composed
            // as the card body.
            ExpenseCardContent(
                expense = expense,
                editingExpense = editingExpense,
                category = category,
                amount = amount,
                day = day,
                month = month,
                year = year,
                paymentType = paymentType,
                description = description,
                message = message,
                expenseToDelete = expenseToDelete
            ).run { Content() }
        }
    }
}

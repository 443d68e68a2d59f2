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
    val inc = items[index]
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
            income = inc,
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

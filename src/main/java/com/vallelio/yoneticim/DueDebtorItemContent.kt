package com.vallelio.yoneticim

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Item content for the debtor list: one card per debtor row, with its reminder message prepared up front.
internal fun dueDebtorItemContent(
    items: List<DueDebtorRow>,
    selectedYear: String,
    context: Context
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val reminderData = items[index]
    val debtorApartmentLabel = buildDebtorApartmentLabel(reminderData.apartment)
    val debtorPersonName = debtorPersonName(reminderData)
    val reminderMessage = buildReminderMessage(debtorPersonName, debtorApartmentLabel, reminderData.dueMonths, selectedYear, reminderData.totalRemaining)
    Card(
        modifier = Modifier.Companion.fillMaxWidth(),
        shape = RoundedCornerShape(15.dp),
        colors = CardDefaults.cardColors(containerColor = Color.Companion.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        // The same label and name used to build reminderMessage are passed here, so the card and
        // its message always agree. items[index] throws if the index falls outside items.
        DebtorReminderContent(
            reminderData,
            debtorApartmentLabel,
            debtorPersonName,
            context,
            reminderMessage
        )
    }
}

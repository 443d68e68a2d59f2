package com.vallelio.yoneticim

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Lazy-list item builders of the dues status screen: the debtors reminder button,
// the outlined list button, the due total, the message surface, the list title
// and the apartment key.

@Composable
internal fun LazyItemScope.DebtorsButtonItem(
    debtors: List<DueDebtorRow>,
    debtorsSelected: MutableState<Boolean>
) {
    // The reminder can never fire on an empty list, because the button is disabled and shows the
    // no-debtors label instead.
    val enabled = debtors.isNotEmpty()
    // Clicking only raises the flag and nothing here clears it, so whoever handles it must reset
    // it.
    Button(
        onClick = { debtorsSelected.value = true },
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 10.dp, end = 16.dp)
            .height(52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = topBlue,
            disabledContainerColor = Color(0xFFD0D5DD)
        )
    ) {
        Text(
            text = if (debtors.isEmpty()) "Borçlu Daire Yok" else "Borçlulara Hatırlat (${debtors.size})",
            color = Color.White,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
internal fun LazyItemScope.OutlinedActionItem(isListExpanded: MutableState<Boolean>) {
    // Sets the flag to true only, so this button never collapses the list.
    OutlinedButton(
        onClick = { isListExpanded.value = true },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .height(48.dp),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(text = "Aidat Listesini Aç")
    }
}

@Composable
internal fun LazyItemScope.DueTotalText(debtors: List<DueDebtorRow>) {
    // An empty list sums to zero, so this line still renders with a zero total. For example,
    // debtors owing 150 and 250 give 400 before formatting.
    val totalTl = debtors.sumOf { it.totalRemaining }
    Text(
        text = "Vadesi gelmiş toplam aidat borcu: ${formatTl(totalTl)}",
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 7.dp, end = 16.dp),
        color = secondaryText,
        fontSize = 12.sp,
        textAlign = TextAlign.Center
    )
}

@Composable
internal fun LazyItemScope.SummarySurface(messageText: MutableState<String>) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, top = 8.dp, end = 16.dp),
        shape = RoundedCornerShape(10.dp),
        color = Color(0xFFFFF4E5)
    ) {
        Text(
            text = messageText.value,
            modifier = Modifier.padding(11.dp),
            color = Color(0xFF8A5700),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

@Composable
internal fun LazyItemScope.ListTitleText(monthLabel: MutableState<String>) {
    Text(
        text = "AİDAT LİSTESİ · ${monthLabel.value}",
        modifier = Modifier.padding(start = 16.dp, top = 18.dp, end = 16.dp, bottom = 8.dp),
        color = topBlue,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

// Stable lazy-list key of an apartment row.
internal fun apartmentKey(apartment: ApartmentRecord): Any {
    // Lazy lists reject two items with the same key, so apartment ids must be unique among the
    // rows shown; the id also keeps each row's state attached to it when rows move.
    return apartment.id
}

package com.vallelio.yoneticim

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight

// Dismiss button of the bulk reminder dialog.
@Composable
fun DebtorDialogDismissButton(showDebtorDialog: MutableState<Boolean>) {
    // Closing only hides the dialog and does not clear the debtor selection.
    TextButton(onClick = { showDebtorDialog.value = false }) {
        Text("Vazgeç")
    }
}

@Composable
fun DueDebtorsTopBar(onBack: () -> Unit) {
    ScreenTopBar("Aidat Borçluları", onBack)
}

// Debtor list content; reminderRows holds the debtors that can receive a bulk reminder.
@Composable
internal fun bulkScreenContent(
    siteName: String,
    draftRows: List<DueDebtorRow>,
    currentMonthDebt: Double,
    reminderRows: List<DueDebtorRow>,
    skippedPhoneCount: Int,
    context: Context,
    showDebtorDialog: MutableState<Boolean>,
    selectedDebtorIndex: MutableState<Int?>,
    innerPadding: PaddingValues
) {
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .padding(horizontal = 16.dp),
        contentPadding = PaddingValues(top = 14.dp, bottom = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        item {
            DebtorSummaryItem(
                siteName = siteName,
                draftRows = draftRows,
                currentMonthDebt = currentMonthDebt,
                reminderRows = reminderRows,
                skippedPhoneCount = skippedPhoneCount,
                showDebtorDialog = showDebtorDialog
            )
        }

        val selectedIndex = selectedDebtorIndex.value
        // The selected index points into reminderRows, not draftRows, and may outlive a shorter
        // list, so it is range-checked here; an out-of-range or null index just hides the detail
        // item instead of throwing.
        if (selectedIndex != null && reminderRows.isNotEmpty() && selectedIndex >= 0 && selectedIndex < reminderRows.size) {
            item {
                // reminderRows is passed as draftRows so that the index checked above resolves
                // against the same list.
                DebtorItem(
                    index = selectedIndex,
                    list = reminderRows,
                    message = siteName,
                    context = context,
                    bulkReminderIndexState = selectedDebtorIndex
                )
            }
        }

        if (draftRows.isEmpty()) {
            item {
                DuesStatusScreenLambdas.debtUnitMessage(this)
            }
        } else {
            items(
                count = draftRows.size,
                key = { index -> debtorItemKey(draftRows[index]) }
            ) { index ->
                dueDebtorItemContent(
                    items = draftRows,
                    selectedYear = siteName,
                    context = context,
                )(this, index)
            }
        }
    }
}

@Composable
private fun DebtorSummaryItem(
    siteName: String,
    draftRows: List<DueDebtorRow>,
    currentMonthDebt: Double,
    reminderRows: List<DueDebtorRow>,
    skippedPhoneCount: Int,
    showDebtorDialog: MutableState<Boolean>
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            Text(
                text = "$siteName Aidat Borçları",
                color = textDark,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "${draftRows.size} borçlu daire",
                color = secondaryText,
                fontSize = 13.sp
            )
            Text(
                text = "Toplam ${formatTl(currentMonthDebt)}",
                color = red,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = "Yalnızca vadesi gelmiş ve tamamen ödenmemiş aidatlar listelenir.",
                color = secondaryText,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )

            // With no debtors, the reminder button and the skipped-phone note are left out, and
            // the list shows the empty state below this card.
            if (draftRows.isNotEmpty()) {
                Spacer(Modifier.height(3.dp))
                // Debtors without a phone stay listed but cannot be reminded; if none of them has
                // one, the button is shown disabled rather than hidden.
                val hasPhones = reminderRows.isNotEmpty()
                Button(
                    onClick = { showDebtorDialog.value = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(50.dp),
                    enabled = hasPhones,
                    shape = RoundedCornerShape(11.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF1FA463),
                        disabledContainerColor = Color(0xFFD0D5DD)
                    )
                ) {
                    BulkSendLabel(reminderRows)
                }
                // The note appears only when at least one debtor was excluded for lacking a phone.
                if (skippedPhoneCount > 0) {
                    Text(
                        text = "$skippedPhoneCount dairenin telefon bilgisi olmadığı için toplu hatırlatmaya dahil edilmeyecek.",
                        color = Color(0xFF8A5700),
                        fontSize = 11.sp,
                        lineHeight = 15.sp
                    )
                }
            }
        }
    }
}

/*
 * Shows the current cash and bank balances and lets the user correct either one or browse past
 * corrections. Four loads start on first composition and fill opening balances, stored
 * adjustments, incomes and expenses into local state. Every recomposition derives each balance as
 * opening plus adjustment plus matching income minus matching expense. A save through
 * CashBalanceAdjustmentDialog sends the difference to the repository and, on success, adds it to
 * the local adjustment, so the shown balance changes without a reload. The history dialog fetches
 * its entries again each time it is opened.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The incomes and expenses parameters are only a fallback: they are used until the repository
 * returns its own lists, which then replace them for the rest of the screen's life.
 */
@Composable
fun CashScreen(
    incomes: List<IncomeRecord>,
    expenses: List<ExpenseRecord>,
    onBack: () -> Unit
) {
    // The repository is remembered so recomposition reuses one instance, which the effects and the
    // button callbacks share.
    val repository = remember { FirestoreRepository() }
    var cashOpening by remember { mutableStateOf(0.0) }
    var bankOpening by remember { mutableStateOf(0.0) }
    // Both success and error set this flag, so a failed load still ends the loading state and
    // leaves the opening balances at 0.0.
    var isLoaded by remember { mutableStateOf(false) }
    var cashAdjustment by remember { mutableStateOf(0.0) }
    var bankAdjustment by remember { mutableStateOf(0.0) }
    // Like isLoaded, this is set on error too; a failed load leaves both adjustments at 0.0 while
    // the summary card still appears.
    var adjustmentsLoaded by remember { mutableStateOf(false) }
    var showCashDialog by remember { mutableStateOf(false) }
    var isSaving by remember { mutableStateOf(false) }
    var showHistoryDialog by remember { mutableStateOf(false) }
    var balanceHistory by remember { mutableStateOf<List<BalanceAdjustmentEntry>>(emptyList()) }
    var historyLoading by remember { mutableStateOf(false) }

    // This is a single shared status line, so each error or success overwrites the previous text.
    // Its wording is also checked later to choose the display colour.
    var message by remember { mutableStateOf("") }
    // Null means no fresh list has arrived yet. A failed fetch leaves it null, so the passed-in
    // list stays in use.
    var latestIncomes by remember { mutableStateOf<List<IncomeRecord>?>(null) }
    var latestExpenses by remember { mutableStateOf<List<ExpenseRecord>?>(null) }
    var incomeFetchDone by remember { mutableStateOf(false) }
    var expenseFetchDone by remember { mutableStateOf(false) }
    // This starts true and only the second of the two movement callbacks to finish clears it,
    // whichever one that is and whether it succeeded or failed.
    var movementsLoading by remember { mutableStateOf(true) }

    // Because the key is Unit, each effect runs once when the screen enters composition and is not
    // restarted by recomposition.
    LaunchedEffect(Unit) {
        repository.loadOpeningBalances(
            onSuccess = { cash, bank ->
                cashOpening = cash
                bankOpening = bank
                isLoaded = true
            },
            onError = { error ->
                isLoaded = true
                message = "Kasa bilgisi yüklenemedi: ${error.message ?: "Bilinmeyen hata"}"
            }
        )
    }


    LaunchedEffect(Unit) {
        repository.loadBalanceAdjustments(
            onSuccess = { cash, bank ->
                cashAdjustment = cash
                bankAdjustment = bank
                adjustmentsLoaded = true
            },
            onError = { error ->
                adjustmentsLoaded = true
                message = "Bakiye düzeltmeleri yüklenemedi: ${error.message ?: "Bilinmeyen hata"}"
            }
        )
    }

    // Both fetches start from one effect, and each callback checks the other's done flag, so
    // completion order does not matter. For example, if expenses finish first, that callback only
    // sets expenseFetchDone, and the income callback then clears movementsLoading.
    LaunchedEffect(Unit) {
        repository.loadIncomes(
            onSuccess = { records ->
                latestIncomes = records
                incomeFetchDone = true
                if (expenseFetchDone) movementsLoading = false
            },
            onError = { error ->
                incomeFetchDone = true
                if (expenseFetchDone) movementsLoading = false
                message = "Gelirler güncellenemedi: ${error.message ?: "Bilinmeyen hata"}"
            }
        )
        repository.loadExpenses(
            onSuccess = { records ->
                latestExpenses = records
                expenseFetchDone = true
                if (incomeFetchDone) movementsLoading = false
            },
            onError = { error ->
                expenseFetchDone = true
                if (incomeFetchDone) movementsLoading = false
                message = "Giderler güncellenemedi: ${error.message ?: "Bilinmeyen hata"}"
            }
        )
    }

    // These fall back to the parameters until the repository answers, so totals can briefly
    // reflect the caller's lists.
    val incomeList = latestIncomes ?: incomes
    val expenseList = latestExpenses ?: expenses
    // Matching is whole-string and case-insensitive, so "nakit" counts as cash. A record whose
    // paymentType is neither "Nakit" nor "Banka" is left out of both balances.
    val cashIncome = incomeList.filter { it.paymentType.equals("Nakit", true) }.sumOf { it.amount }
    val cashExpense = expenseList.filter { it.paymentType.equals("Nakit", true) }.sumOf { it.amount }
    val bankIncome = incomeList.filter { it.paymentType.equals("Banka", true) }.sumOf { it.amount }
    val bankExpense = expenseList.filter { it.paymentType.equals("Banka", true) }.sumOf { it.amount }

    // Worked example: opening 1000 plus adjustment -50 plus cash income 300 minus cash expense 120
    // gives 1130.
    val cashBalance = cashOpening + cashAdjustment + cashIncome - cashExpense
    val bankBalance = bankOpening + bankAdjustment + bankIncome - bankExpense
    val totalBalance = cashBalance + bankBalance

    Scaffold(
        topBar = {
            ScreenTopBar(title = "Kasa Yönetimi", onBack = onBack)
        }, containerColor = Color(0xFFF3F7FB)
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 16.dp, bottom = 30.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The summary card waits for all three load states, so partial totals are never shown.
            if (isLoaded && adjustmentsLoaded && !movementsLoading) {
                item {
                    Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFFF1F5F9)), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)) {
                        Column(modifier = Modifier.padding(17.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                            Text("Güncel Kasa", color = textDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                            CashManagementRow("Nakit", cashBalance)
                            CashManagementRow("Banka", bankBalance)
                            Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), color = Color(0xFFE0F2FE)) {
                                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 13.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                                    Text("Toplam", modifier = Modifier.weight(1f), color = textDark, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                                    // toInt truncates toward zero. A total of -0.5 therefore shows
                                    // "0 TL", but in red, because the colour test uses the
                                    // unrounded value.
                                    Text("${totalBalance.toInt()} TL", color = if (totalBalance >= 0) topBlue else red, fontSize = 23.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }

            item {
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(17.dp), colors = CardDefaults.cardColors(containerColor = Color.White), elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)) {
                    Column(modifier = Modifier.padding(13.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The edit button is disabled until every load has finished and while a
                        // save is running, so the dialog always starts from complete balances.
                        // Clicking clears any old message.
                        Button(
                            onClick = {
                                message = ""
                                showCashDialog = true
                            },
                            modifier = Modifier.fillMaxWidth().height(48.dp),
                            enabled = isLoaded && adjustmentsLoaded && !movementsLoading && !isSaving,
                            shape = RoundedCornerShape(24.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = topBlue),
                            content = editBalanceButtonContent
                        )
                        // The history dialog opens at once in its loading state and the list is
                        // fetched again on every tap. On error the dialog closes and the message
                        // line shows the failure.
                        Button(
                            onClick = {
                                showHistoryDialog = true
                                historyLoading = true
                                repository.loadBalanceAdjustmentHistory(
                                    onSuccess = { history ->
                                        balanceHistory = history
                                        historyLoading = false
                                    },
                                    onError = { error ->
                                        historyLoading = false
                                        message = "Geçmiş yüklenemedi: ${error.message ?: "Bilinmeyen hata"}"
                                        showHistoryDialog = false
                                    }
                                )
                            },
                            modifier = Modifier.fillMaxWidth().height(48.dp),
                            shape = RoundedCornerShape(24.dp),
                            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFD0E3F7)),
                            content = adjustmentHistoryButtonContent
                        )
                    }
                }
            }
            item(content = adjustmentInfoItem)

            item { Spacer(modifier = Modifier.height(4.dp)) }

            // The colour depends on the exact success suffix text. Any other message, including
            // one that is not an error, is shown in red.
            if (message.isNotBlank()) {
                item { Text(message, color = if (message.contains("kaydedildi. ✓")) green else red, fontSize = 12.sp) }
            }

            // The refreshing and loading items appear while any load is still pending, below the
            // action card.
            if (!isLoaded || !adjustmentsLoaded || movementsLoading) {
                item(content = refreshingItem)
                item { LoadingScreen() }
            }
        }
    }

    // The dialog is composed only while the flag is true, so its remembered fields are dropped
    // when it closes and start fresh on the next open.
    if (showCashDialog) {
        // The difference is taken against the balance current at save time. For example, cash 1130
        // with target 1000 gives -130. After success this is added to the local adjustment, so the
        // cash balance becomes exactly 1000. Dismissing is ignored while saving. On error the
        // dialog stays open with the entered values.
        CashBalanceAdjustmentDialog(
            cashBalance = cashBalance,
            bankBalance = bankBalance,
            saving = isSaving,
            onDismiss = {
                if (!isSaving) showCashDialog = false
            },
            onSave = { account, targetBalance, reason ->
                val difference = targetBalance - if (account == "Nakit") cashBalance else bankBalance
                isSaving = true
                repository.saveBalanceAdjustment(
                    account = account,
                    difference = difference,
                    note = reason,
                    oldBalance = if (account == "Nakit") cashBalance else bankBalance,
                    newBalance = targetBalance,
                    onSuccess = {
                        if (account == "Nakit") cashAdjustment += difference else bankAdjustment += difference
                        isSaving = false
                        showCashDialog = false
                        message = "Bakiye düzeltmesi kaydedildi. ✓"
                    },
                    onError = { error ->
                        isSaving = false
                        message = "Bakiye düzeltmesi kaydedilemedi: ${error.message ?: "Bilinmeyen hata"}"
                    }
                )
            }
        )
    }

    // The history dialog reads balanceHistory and historyLoading, which the button callback fills.
    if (showHistoryDialog) {
        AlertDialog(
            onDismissRequest = { showHistoryDialog = false },
            confirmButton = {
                TextButton(onClick = { showHistoryDialog = false }, content = closeButtonContent)
            },
            title = adjustmentHistoryTitle,
            text = {
                LazyColumn(modifier = Modifier.height(340.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The loading case is checked first, so entries from an earlier open stay
                    // hidden while a reload runs. The empty case is checked only after loading
                    // finishes.
                    when {
                        historyLoading -> item(content = loadingItem)
                        balanceHistory.isEmpty() -> item(content = noAdjustmentsItem)
                        else -> items(balanceHistory.size) { index ->
                            val entry = balanceHistory[index]
                            Column(verticalArrangement = Arrangement.Top) {
                                Text(
                                    text = "${entry.account} • ${entry.createdAt}",
                                    fontWeight = FontWeight.Bold
                                )
                                // The old-to-new line is shown only when both balances are
                                // present. Entries that lack either show only the difference and
                                // the reason.
                                if (entry.oldBalance != null && entry.newBalance != null) {
                                    Text(text = "${entry.oldBalance.toInt()} TL → ${entry.newBalance.toInt()} TL")
                                }
                                // The plus sign is added only for a positive difference; negatives
                                // get their minus from the number itself. Because of truncation,
                                // +0.4 shows as "+0 TL".
                                Text(text = "Fark: ${if (entry.difference > 0) "+" else ""}${entry.difference.toInt()} TL")
                                Text(
                                    text = "Sebep: ${if (entry.note.isBlank()) "Belirtilmedi" else entry.note}",
                                    color = secondaryText
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}

/**
 * This row shows one labelled amount, truncated to whole lira, in red when the amount is negative.
 */
@Composable
private fun CashManagementRow(title: String, amount: Double) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, modifier = Modifier.weight(1f), color = secondaryText, fontSize = 14.sp)
        Text(
            text = "${amount.toInt()} TL",
            color = if (amount >= 0) textDark else red,
            fontSize = 17.sp,
            fontWeight = FontWeight.Bold
        )
    }
}



/**
 * The account, input, error and note states live inside the dialog, so the dialog opens on "Banka"
 * with empty fields each time. It returns the target balance, not the difference, to onSave.
 */
@Composable
private fun CashBalanceAdjustmentDialog(
    cashBalance: Double,
    bankBalance: Double,
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (account: String, targetBalance: Double, reason: String) -> Unit
) {
    var account by remember { mutableStateOf("Banka") }
    var amountText by remember { mutableStateOf("") }
    var errorText by remember { mutableStateOf("") }
    var noteText by remember { mutableStateOf("") }
    // This is recomputed from the parent's live balances, so the "Şu an" line and the same-balance
    // check follow the selected account.
    val currentSelectedBalance = if (account == "Nakit") cashBalance else bankBalance

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    val targetBalance = amountText.replace(',', '.').toDoubleOrNull()
                    if (targetBalance == null || !targetBalance.isFinite() || targetBalance < 0) {
                        errorText = "Geçerli bir tutar girin."
                    } else if (kotlin.math.abs(targetBalance - currentSelectedBalance) < 0.005) {
                        errorText = "Bakiye zaten bu tutarda."
                    } else {
                        // The reason is trimmed before saving. An empty reason is passed as an
                        // empty string, which the history shows as "Belirtilmedi".
                        onSave(account, targetBalance, noteText.trim())
                    }
                },
                enabled = !saving
            ) { Text(if (saving) "Kaydediliyor..." else "Kaydet") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !saving, content = cancelButtonContent)
        },
        title = editBalanceTitle,
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // Switching the account clears the amount and error, because a figure typed
                    // for one account would be wrong for the other. The note is kept.
                    listOf("Nakit", "Banka").forEach { option ->
                        OutlinedButton(
                            onClick = {
                                account = option
                                amountText = ""
                                errorText = ""
                            },
                            enabled = !saving,
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = if (account == option) lightBlue else Color.White
                            )
                        ) { Text(option) }
                    }
                }

                // The current balance is truncated for display, but the comparison at save time
                // uses the full value.
                Text(
                    text = "Şu an: ${currentSelectedBalance.toInt()} TL",
                    color = secondaryText
                )

                // Any edit clears the validation error, so a stale error is not shown against new
                // input.
                OutlinedTextField(
                    value = amountText,
                    onValueChange = {
                        amountText = it
                        errorText = ""
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving,
                    label = actualBalanceLabel,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )

                OutlinedTextField(
                    value = noteText,
                    onValueChange = { noteText = it },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !saving,
                    label = descriptionLabel,
                    singleLine = true
                )

                // The error line takes space only when validation has failed.
                if (errorText.isNotEmpty()) {
                    Text(errorText, color = red)
                }

                // This note states that an adjustment changes only the stored correction; the
                // income and expense lists stay as they are.
                Text(
                    text = "Bu işlem gelir/gider kayıtlarını değiştirmez.",
                    color = secondaryText,
                    fontSize = 12.sp
                )
            }
        }
    )
}

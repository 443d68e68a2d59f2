/*
 * Shows an income and expense report for a chosen month, year or all time, next to a cash-box
 * total that ignores the chosen period. FinancialSummaryScreen takes the full income and expense
 * lists and filters them by the period held in its state. On every recomposition it derives the
 * totals, the cash, bank and other balances and a date-sorted movement list. Opening balances are
 * loaded once from FirestoreRepository and saved back through OpeningBalanceDialog, and only the
 * repository's success callbacks change them in state.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import java.time.LocalDate
import kotlin.math.abs

/**
 * Turns a record's text day, month name and year into a LocalDate for sorting. The month is
 * matched against the months list after trimming and ignoring case, so day "3", month " mart " and
 * year "2024" give index 2 and the date 2024-03-03.
 */
private fun movementDate(day: String, month: String, year: String, months: List<String>): LocalDate {
    return try {
        val monthIndex = months.indexOfFirst { it.equals(month.trim(), ignoreCase = true) }
        LocalDate.of(year.trim().toInt(), monthIndex + 1, day.trim().toInt())
    } catch (e: Exception) {
        // An unknown month makes indexOfFirst return -1, so month 0 reaches LocalDate.of and it
        // throws. That case, a non-numeric day or year, and an impossible date such as 30 Şubat
        // all end here, and LocalDate.MIN puts the record last in a newest-first sort.
        LocalDate.MIN
    }
}

@Composable
fun FinancialSummaryScreen(
    incomes: List<IncomeRecord>,
    expenses: List<ExpenseRecord>,
    onBack: () -> Unit
) {
    // remember keeps one repository instance across recompositions, so the load and the save use
    // the same object. currentDate, by contrast, is read again on each recomposition.
    val repository = remember { FirestoreRepository() }
    val currentDate = LocalDate.now()
    // Month names in calendar order; each name's position plus one is the month number used by
    // movementDate and by the initial selectedMonth.
    val months = listOf(
        "Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran",
        "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"
    )
    val currentYear = currentDate.year
    // Eleven year choices, from five years before to five after the current year, kept as strings
    // to match the record fields compared in matchesPeriod.
    val years = (currentYear - 5..currentYear + 5).map { it.toString() }

    // The period is kept as its display text. Only "Aylık" and "Yıllık" are checked by name, and
    // any other value, including the "Tümü" choice, means all periods.
    var period by remember { mutableStateOf("Aylık") }
    var selectedMonth by remember { mutableStateOf(months[currentDate.monthValue - 1]) }
    var selectedYear by remember { mutableStateOf(currentYear.toString()) }
    // Opening balances stay at 0.0 until the load succeeds, so until then the cash figures show
    // movements only.
    var openingCashBalance by remember { mutableStateOf(0.0) }
    var openingBankBalance by remember { mutableStateOf(0.0) }
    // Holds the text of the last load or save result; its colour is chosen by its wording further
    // down.
    var balanceMessage by remember { mutableStateOf("") }
    var showOpeningDialog by remember { mutableStateOf(false) }

    // Keyed on Unit, the load runs once when the screen enters composition and not on later
    // recompositions. The callbacks write straight into the state above.
    LaunchedEffect(Unit) {
        repository.loadOpeningBalances(
            onSuccess = { cashBalance, bankBalance ->
                openingCashBalance = cashBalance
                openingBankBalance = bankBalance
            },
            onError = { error ->
                balanceMessage = "Başlangıç bakiyesi yüklenemedi: ${error.message ?: "Bilinmeyen hata"}"
            }
        )
    }

    // Compares the record's month and year text exactly, without trimming or case folding, unlike
    // movementDate. A record stored as "mart" therefore misses a monthly filter for "Mart", even
    // though it still sorts by date.
    fun matchesPeriod(monthValue: String, yearValue: String): Boolean {
        return when (period) {
            "Aylık" -> monthValue == selectedMonth && yearValue == selectedYear
            "Yıllık" -> yearValue == selectedYear
            else -> true
        }
    }

    // matchesPeriod reads period, selectedMonth and selectedYear. Changing any of them recomposes
    // the screen and refilters here.
    val filteredIncomes = incomes.filter { matchesPeriod(it.month, it.year) }
    val filteredExpenses = expenses.filter { matchesPeriod(it.month, it.year) }
    val totalIncome = filteredIncomes.sumOf { it.amount }
    val totalExpense = filteredExpenses.sumOf { it.amount }
    // Negative when the period's expenses exceed its incomes.
    val remaining = totalIncome - totalExpense
    val periodText = when (period) {
        "Aylık" -> "$selectedMonth $selectedYear"
        "Yıllık" -> selectedYear
        else -> "Tüm Dönemler"
    }

    // The cash and bank sums use the unfiltered lists, which keeps the cash box the same for every
    // period. Payment types match ignoring case but not surrounding spaces.
    val cashMovementIncomes = incomes.filter { it.paymentType.equals("Nakit", ignoreCase = true) }.sumOf { it.amount }
    val cashMovementExpenses = expenses.filter { it.paymentType.equals("Nakit", ignoreCase = true) }.sumOf { it.amount }
    val bankMovementIncomes = incomes.filter { it.paymentType.equals("Banka", ignoreCase = true) }.sumOf { it.amount }
    val bankMovementExpenses = expenses.filter { it.paymentType.equals("Banka", ignoreCase = true) }.sumOf { it.amount }
    // Example: an opening cash balance of 1000 with 500 of cash income and 200 of cash expense
    // gives 1300.
    val cashBalance = openingCashBalance + cashMovementIncomes - cashMovementExpenses
    val bankBalance = openingBankBalance + bankMovementIncomes - bankMovementExpenses
    // Net of records whose payment type is neither cash nor bank
    val otherBalance =
        incomes.sumOf { it.amount } - cashMovementIncomes - bankMovementIncomes -
            (expenses.sumOf { it.amount } - cashMovementExpenses - bankMovementExpenses)
    // When the three parts are added, the per-type terms cancel. grandTotal therefore equals both
    // opening balances plus all incomes minus all expenses.
    val grandTotal = cashBalance + bankBalance + otherBalance

    // Incomes are added before expenses, each in reverse of its input order. sortedByDescending is
    // stable, so records on the same date keep that order with incomes first, and records whose
    // date could not be read end up last.
    val movements = buildList {
        filteredIncomes.asReversed().forEach { record ->
            add(
                CashMovementUi(
                    category = record.category,
                    meta = "${record.day} ${record.month} ${record.year} • ${record.paymentType}",
                    description = record.description.trim(),
                    amount = record.amount,
                    isIncome = true,
                    sortDate = movementDate(record.day, record.month, record.year, months)
                )
            )
        }
        filteredExpenses.asReversed().forEach { record ->
            add(
                CashMovementUi(
                    category = record.category,
                    meta = "${record.day} ${record.month} ${record.year} • ${record.paymentType}",
                    description = record.description.trim(),
                    amount = record.amount,
                    isIncome = false,
                    sortDate = movementDate(record.day, record.month, record.year, months)
                )
            )
        }
    }.sortedByDescending { it.sortDate }
    // The whole screen below the top bar is one scrolling list, and the Scaffold padding keeps it
    // clear of the bar.
    Scaffold(
        topBar = {
            ScreenTopBar(title = "Toplam Gelir / Gider", onBack = onBack)
        },
        containerColor = background
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 14.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp)
        ) {
            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Both cards take an equal share of the row through weight(1f) and show only
                    // the filtered period's totals.
                    SummaryAmountCard(
                        title = "Gelir",
                        amount = totalIncome,
                        modifier = Modifier.weight(1f),
                        amountColor = green
                    )
                    SummaryAmountCard(
                        title = "Gider",
                        amount = totalExpense,
                        modifier = Modifier.weight(1f),
                        amountColor = red
                    )
                }
            }

            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFDCECF8)),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(17.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "Net Bakiye",
                                color = secondaryText,
                                fontSize = 13.sp,
                                fontWeight = FontWeight.Medium
                            )
                            // toInt drops the fraction toward zero, so a net of -0.5 shows "0 TL".
                            // It is still coloured red, because the colour tests the unrounded
                            // value.
                            Text(
                                text = "${remaining.toInt()} TL",
                                color = if (remaining >= 0) topBlue else red,
                                fontSize = 28.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                        // A net of exactly zero is shown on the income side, since the test is >=
                        // 0.
                        Text(
                            text = if (remaining >= 0) "Gelir > Gider" else "Gider > Gelir",
                            color = if (remaining >= 0) green else red,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }

            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(15.dp),
                        verticalArrangement = Arrangement.spacedBy(9.dp)
                    ) {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = "Kasa Durumu",
                                    color = textDark,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Text(
                                    text = "Güncel toplam para",
                                    color = secondaryText,
                                    fontSize = 13.sp
                                )
                            }
                            // Only opens the dialog; saving happens in the callback given to
                            // OpeningBalanceDialog at the end of this function.
                            TextButton(onClick = { showOpeningDialog = true }) { Text("Başlangıç Bakiyesi", color = topBlue, fontSize = 12.sp) }
                        }

                        CashBalanceRow("Nakit", cashBalance)
                        CashBalanceRow("Banka", bankBalance)
                        // The other balance comes from subtracting sums of doubles, which can
                        // leave a tiny non-zero remainder. The 0.009 threshold hides the row
                        // unless about a hundredth of a lira or more remains.
                        if (abs(otherBalance) > 0.009) {
                            CashBalanceRow("Diğer", otherBalance)
                        }

                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = Color(0xFFF1F5F9)
                        ) {
                            Row(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 13.dp, vertical = 12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = "Toplam Kasa",
                                    modifier = Modifier.weight(1f),
                                    color = textDark,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                // Truncated to whole lira like the other figures, while the colour
                                // uses the exact value.
                                Text(
                                    text = "${grandTotal.toInt()} TL",
                                    color = if (grandTotal >= 0) topBlue else red,
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }
                        Text(
                            text = "Kasa durumu seçilen rapor döneminden bağımsızdır. Tahsilatlar artırır, ödenen giderler azaltır.",
                            color = secondaryText,
                            fontSize = 11.sp,
                            lineHeight = 16.sp
                        )
                        // The success text contains "kaydedildi" and the failure texts
                        // ("kaydedilemedi", "yüklenemedi") do not, so the substring test makes
                        // only a successful save green.
                        if (balanceMessage.isNotBlank()) {
                            Text(
                                text = balanceMessage,
                                color = if (balanceMessage.contains("kaydedildi")) green else red,
                                fontSize = 11.sp
                            )
                        }
                    }
                }
            }

            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(15.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White),
                    elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                ) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(10.dp)
                    ) {
                        Text("Dönem", color = textDark, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        ChoiceRow(listOf("Aylık", "Yıllık", "Tümü"), period) { period = it }
                        // Month and year pickers appear only in the modes that use them. The
                        // selections stay in state while hidden and apply again when the user
                        // returns to that mode.
                        if (period == "Aylık") {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top
                            ) {
                                DropdownSelector(Modifier.weight(1.2f), "Ay", selectedMonth, months) { selectedMonth = it }
                                DropdownSelector(Modifier.weight(1f), "Yıl", selectedYear, years) { selectedYear = it }
                            }
                        } else if (period == "Yıllık") {
                            DropdownSelector(Modifier.fillMaxWidth(), "Yıl", selectedYear, years) { selectedYear = it }
                        }
                    }
                }
            }

            item {
                // The file name carries selectedYear whatever the period. The PDF body gets
                // periodText and the filtered lists.
                val reportFileName = "Apartman_Yoneticim_Mali_Rapor_$selectedYear.pdf"
                PdfReportActions(
                    fileName = reportFileName,
                    createPdf = { context ->
                        createFinancialReportPdf(
                            context = context,
                            periodText = periodText,
                            incomes = filteredIncomes,
                            expenses = filteredExpenses
                        )
                    }
                )
            }

            item {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Hareketler",
                        modifier = Modifier.weight(1f),
                        color = textDark,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Counts the filtered movements, so it matches the list below and not the cash
                    // box.
                    Text(
                        text = "${movements.size} kayıt",
                        color = secondaryText,
                        fontSize = 11.sp
                    )
                }
            }

            // Empty means no income or expense fell in the chosen period; the cash figures above
            // can still be non-zero.
            if (movements.isEmpty()) {
                item {
                    EmptyState(
                        title = "Henüz kayıt yok",
                        subtitle = "Bu dönem için gelir veya gider bulunamadı."
                    )
                }
            } else {
                // Each card's colours, description colour and amount sign follow isIncome.
                items(movements) { movement ->
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(14.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = if (movement.isIncome) Color(0xFFECFDF3) else Color(0xFFFEF3F2)
                        ),
                        border = BorderStroke(
                            1.dp,
                            if (movement.isIncome) Color(0xFFD1FADF) else Color(0xFFFEE4E2)
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(
                                text = movement.category,
                                color = textDark,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                maxLines = 1
                            )
                            Spacer(Modifier.size(3.dp))
                            Text(
                                text = movement.meta,
                                color = secondaryText,
                                fontSize = 11.sp,
                                maxLines = 1
                            )
                            if (movement.description.isNotBlank()) {
                                Spacer(Modifier.size(5.dp))
                                Text(
                                    text = movement.description,
                                    color = if (movement.isIncome) Color(0xFF175832) else red,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.SemiBold,
                                    maxLines = 1
                                )
                            }
                            Spacer(Modifier.size(7.dp))
                            // Unlike the totals, movement amounts keep their fraction:
                            // removeSuffix turns 150.0 into "150", and 150.5 stays "150.5".
                            Text(
                                text = if (movement.isIncome) {
                                    "+${movement.amount.toString().removeSuffix(".0")} TL"
                                } else {
                                    "-${movement.amount.toString().removeSuffix(".0")} TL"
                                },
                                color = if (movement.isIncome) green else red,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog sits outside the Scaffold and is composed only while the flag is set.
    if (showOpeningDialog) {
        OpeningBalanceDialog(openingCashBalance, openingBankBalance, onDismiss = { showOpeningDialog = false }) { cash, bank ->
            showOpeningDialog = false
            repository.saveOpeningBalances(cash, bank, onSuccess = {
                openingCashBalance = cash
                openingBankBalance = bank
                balanceMessage = "Başlangıç bakiyesi kaydedildi."
            }, onError = { error -> balanceMessage = "Başlangıç bakiyesi kaydedilemedi: ${error.message ?: "Bilinmeyen hata"}" })
        }
    }
}

/**
 * Shows one balance line, with the amount truncated to whole lira and negative amounts in red.
 */
@Composable
private fun CashBalanceRow(label: String, amount: Double) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), color = secondaryText, fontSize = 13.sp)
        Text(
            text = "${amount.toInt()} TL",
            color = if (amount >= 0) textDark else red,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}

/**
 * Edits the two opening balances as text and hands checked numbers to onSave. It never closes
 * itself and leaves that to the caller's onDismiss and onSave.
 */
@Composable
private fun OpeningBalanceDialog(
    currentCashOpening: Double,
    currentBankOpening: Double,
    onDismiss: () -> Unit,
    onSave: (Double, Double) -> Unit
) {
    // Prefill text for a field: 0.0 becomes empty so the field shows only its label, 2500.0
    // becomes "2500", and 2500.5 stays "2500.5".
    fun Double.initialText(): String {
        return when {
            this == 0.0 -> ""
            this % 1.0 == 0.0 -> toInt().toString()
            else -> toString()
        }
    }

    // Keyed on the incoming value, so the field text resets if the caller passes a different
    // opening balance while the dialog is open.
    var cashInput by remember(currentCashOpening) { mutableStateOf(currentCashOpening.initialText()) }
    var bankInput by remember(currentBankOpening) { mutableStateOf(currentBankOpening.initialText()) }
    // Not keyed on anything, so the message lasts until a field is edited or the dialog leaves
    // composition.
    var error by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    val newCashOpening = if (cashInput.isBlank()) 0.0 else cashInput.replace(",", ".").toDoubleOrNull()
                    val newBankOpening = if (bankInput.isBlank()) 0.0 else bankInput.replace(",", ".").toDoubleOrNull()

                    if (newCashOpening == null || newBankOpening == null || newCashOpening < 0 || newBankOpening < 0) {
                        // A blank field counts as 0.0 and a comma is read as the decimal point, so
                        // "12,5" saves 12.5. Text that still fails to parse, such as "1.234,5", or
                        // any negative value keeps the dialog open with this message.
                        error = "Geçerli bir başlangıç bakiyesi girin."
                    } else {
                        // Reached only with two non-null, non-negative values.
                        onSave(newCashOpening, newBankOpening)
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = topBlue)
            ) { Text("Kaydet") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Vazgeç") }
        },
        title = { Text("Başlangıç Bakiyesi", fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = "Uygulamayı kullanmaya başladığınız anda kasada ve banka hesabında bulunan mevcut apartman parasını girin.",
                    color = secondaryText,
                    fontSize = 12.sp,
                    lineHeight = 17.sp
                )
                // Each edit clears the error, so the message shows only until the user changes a
                // field.
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = cashInput,
                    onValueChange = {
                        cashInput = it
                        error = ""
                    },
                    singleLine = true,
                    label = { Text("Nakit TL") },
                    trailingIcon = { Text("₺") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                OutlinedTextField(
                    modifier = Modifier.fillMaxWidth(),
                    value = bankInput,
                    onValueChange = {
                        bankInput = it
                        error = ""
                    },
                    singleLine = true,
                    label = { Text("Banka TL") },
                    trailingIcon = { Text("₺") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                // Shown only after a rejected save and before the next edit.
                if (error.isNotBlank()) {
                    Text(error, color = red, fontSize = 12.sp)
                }
            }
        }
    )
}

/**
 * Shows a titled amount truncated to whole lira. The caller's modifier goes on the Card, so a
 * weight set in the parent row sizes the whole card.
 */
@Composable
private fun SummaryAmountCard(
    title: String,
    amount: Double,
    modifier: Modifier = Modifier,
    amountColor: Color
) {
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(15.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Column(
            modifier = Modifier.padding(15.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(title, color = secondaryText, fontSize = 12.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.size(3.dp))
            Text(
                text = "${amount.toInt()} TL",
                color = amountColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

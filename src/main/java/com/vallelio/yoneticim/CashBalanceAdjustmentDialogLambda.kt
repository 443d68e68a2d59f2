package com.vallelio.yoneticim

import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import java.time.LocalDate

// Composable content of the cash balance adjustment dialog, bound to its captured state.
class CashBalanceAdjustmentDialogLambda(
    private val isIncome: Boolean,
    private val amount: Double,
    private val onConfirm: (String, Double, LocalDate) -> Unit,
    private val showDialog: MutableState<Boolean>,
    private val account: MutableState<String>,
    private val realBalanceText: MutableState<String>,
    private val errorText: MutableState<String>
) : (Composer, Int) -> Any {
    /**
     * Forwards the captured values, then composer and changed, to
     * cashBalanceAdjustmentDialogContent. Keep this order: the three String states share a type, so
     * a swapped argument still compiles.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ): Any = cashBalanceAdjustmentDialogContent(isIncome, amount, onConfirm, showDialog, account, realBalanceText,
        errorText, composer, changed)
}

/**
 * Body of CashBalanceAdjustmentDialogLambda, called the way compiled code calls a composable lambda: with
 * the composer and its changed flags. It is the confirm button of the "Bakiye Düzelt" dialog; amount is
 * the account's balance now. A valid real balance closes the dialog (showDialog) and hands onConfirm the
 * account, the difference and today; anything else is refused. isIncome is not read here.
 */
fun cashBalanceAdjustmentDialogContent(
    isIncome: Boolean,
    amount: Double,
    onConfirm: (String, Double, LocalDate) -> Unit,
    showDialog: MutableState<Boolean>,
    account: MutableState<String>,
    realBalanceText: MutableState<String>,
    errorText: MutableState<String>,
    composer: Composer,
    changed: Int
): Any {
    val content: @Composable () -> Unit = {
        Button(onClick = {
            val realBalance = realBalanceText.value.replace(',', '.').toDoubleOrNull()
            if (realBalance == null || !realBalance.isFinite() || realBalance < 0) {
                errorText.value = "Geçerli bir tutar girin."
            } else {
                showDialog.value = false
                onConfirm(account.value, realBalance - amount, LocalDate.now())
            }
        }) { Text("Kaydet") }
    }
    @Suppress("UNCHECKED_CAST")
    return (content as (Composer, Int) -> Unit)(composer, changed)
}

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
    private val firstState: MutableState<Boolean>,
    private val secondState: MutableState<String>,
    private val thirdState: MutableState<String>,
    private val fourthState: MutableState<String>
) : (Composer, Int) -> Any {
    /**
     * Forwards the captured values, then composer and changed, to
     * cashBalanceAdjustmentDialogContent. Keep this order: the four states share types, so a
     * swapped argument still compiles.
     */
    override fun invoke(
        composer: Composer,
        changed: Int,
    ): Any = cashBalanceAdjustmentDialogContent(isIncome, amount, onConfirm, firstState, secondState, thirdState,
        fourthState, composer, changed)
}

/**
 * Body of CashBalanceAdjustmentDialogLambda, called the way compiled code calls a composable lambda: with
 * the composer and its changed flags. It is the confirm button of the "Bakiye Düzelt" dialog: secondState
 * holds the account, thirdState the real balance typed, fourthState the error shown; amount is the
 * account's balance now. A valid real balance closes the dialog (firstState) and hands onConfirm the
 * account, the difference and today; anything else is refused. isIncome is not read here.
 */
fun cashBalanceAdjustmentDialogContent(
    isIncome: Boolean,
    amount: Double,
    onConfirm: (String, Double, LocalDate) -> Unit,
    firstState: MutableState<Boolean>,
    secondState: MutableState<String>,
    thirdState: MutableState<String>,
    fourthState: MutableState<String>,
    composer: Composer,
    changed: Int
): Any {
    val content: @Composable () -> Unit = {
        Button(onClick = {
            val realBalance = thirdState.value.replace(',', '.').toDoubleOrNull()
            if (realBalance == null || !realBalance.isFinite() || realBalance < 0) {
                fourthState.value = "Geçerli bir tutar girin."
            } else {
                firstState.value = false
                onConfirm(secondState.value, realBalance - amount, LocalDate.now())
            }
        }) { Text("Kaydet") }
    }
    @Suppress("UNCHECKED_CAST")
    return (content as (Composer, Int) -> Unit)(composer, changed)
}

package com.vallelio.yoneticim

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

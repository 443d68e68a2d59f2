/*
 * Renders a payment's red cancel button label, showing in-progress text while the shared
 * cancelling id equals this payment's id.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PaymentCancelButtonLabel(
    private val payment: IncomeRecord,
    private val cancellingIncomeIdState: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Reading the state here makes the label recompose when the cancelling id changes.
        Text(
            if (cancellingIncomeIdState.value == payment.id) "İptal ediliyor..." else "Tahsilatı İptal Et",
            color = red,
        )
    }
}

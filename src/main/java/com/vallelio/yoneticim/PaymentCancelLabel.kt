/*
 * Shows the cancel button's label in red bold text. It switches to the in-progress text while this
 * payment's id is the one being processed.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun RowScope.PaymentCancelLabel(payment: DuePaymentRecord, processingPaymentIdState: MutableState<String?>) {
    Text(
        if (processingPaymentIdState.value == payment.id) "İptal..." else "İptal Et",
        color = red,
        fontWeight = FontWeight.Bold
    )
}

/*
 * Draws one income as a row: a round badge, the category, date and payment type, an optional
 * description, the amount in green and, for standalone incomes, edit and delete buttons. The
 * composable keeps no state of its own, because every form field and selection is a MutableState
 * passed in by the caller. A button tap only writes into those holders, and whatever reads them
 * reacts on the next recomposition. Both buttons also clear message.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Content of a single income card; edit and delete are offered only for incomes not tied to a payment.
@Composable
internal fun ColumnScope.IncomeCard(
    income: IncomeRecord,
    editingIncome: MutableState<IncomeRecord?>,
    category: MutableState<String>,
    amount: MutableState<String>,
    day: MutableState<String>,
    month: MutableState<String>,
    year: MutableState<String>,
    paymentType: MutableState<String>,
    description: MutableState<String>,
    message: MutableState<String>,
    incomeToDelete: MutableState<IncomeRecord?>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(13.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.size(40.dp),
            shape = CircleShape,
            color = green.copy(alpha = 0.12f)
        ) {
            Box(contentAlignment = Alignment.Center) {
                Text("G", color = green, fontWeight = FontWeight.Bold)
            }
        }

        Spacer(modifier = Modifier.size(10.dp))

        // The weight takes all width left over by the badge, amount and buttons, so a long
        // category or description wraps here instead of pushing the amount off the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                income.category,
                color = textDark,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp
            )

            Text(
                "${income.day} ${income.month} ${income.year} • ${income.paymentType}",
                color = secondaryText,
                fontSize = 12.sp
            )

            // Blank means empty or whitespace only, so a description of just spaces adds no empty
            // line under the date.
            if (income.description.isNotBlank()) {
                Text(
                    income.description,
                    color = secondaryText,
                    fontSize = 12.sp
                )
            }
        }

        // toInt drops any fractional part rather than rounding, so an amount of 1250.75 shows as
        // +1250 TL.
        Text(
            "+${income.amount.toInt()} TL",
            color = green,
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )

        // An id made only of whitespace also counts as blank, so such an income still gets the
        // buttons.
        if (income.relatedPaymentId.isBlank()) {
            Spacer(modifier = Modifier.width(4.dp))

            Column(horizontalAlignment = Alignment.End) {
                // Copies every field of the record into the shared form states and sets
                // editingIncome. The payment type is kept only if it is Banka or Nakit, and any
                // other value, such as Kart, is loaded into the form as Banka.
                TextButton(
                    onClick = {
                        editingIncome.value = income
                        category.value = income.category
                        amount.value = income.amount.toString()
                        day.value = income.day
                        month.value = income.month
                        year.value = income.year
                        paymentType.value = income.paymentType.takeIf { it == "Banka" || it == "Nakit" } ?: "Banka"
                        description.value = income.description
                        message.value = ""
                    }
                ) {
                    Text(
                        "Düzenle",
                        color = primary,
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.sp
                    )
                }

                // Only stores the record in incomeToDelete; nothing is removed from any list by
                // this tap.
                TextButton(
                    onClick = {
                        incomeToDelete.value = income
                        message.value = ""
                    }
                ) {
                    Text(
                        "Sil",
                        color = red,
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

package com.vallelio.yoneticim

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.BulkSendLabel(
    list: List<DueDebtorRow>
) {
    // An empty list shows a no-phone label instead of a zero count.
    Text(
        text = if (list.isEmpty()) "Gönderilecek Telefon Yok" else "Tüm Borçlulara Hatırlat (${list.size})",
        color = Color.White,
        fontWeight = FontWeight.Bold
    )
}

// Progress card of the bulk reminder: shows which debtor's message was opened and
// either moves on to the next debtor or closes the flow after the last one.
@Composable
fun LazyItemScope.DebtorItem(
    index: Int,
    list: List<DueDebtorRow>,
    message: String,
    context: Context,
    bulkReminderIndexState: MutableState<Int?>
) {
    // Decides what the primary button does: on the last debtor it ends the flow, otherwise it
    // moves to the next one.
    val isLast = index == list.lastIndex

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = lightBlue
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "Toplu Hatırlatma",
                color = topBlue,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

            // The index is zero-based but shown one-based, e.g. index 0 of 3 rows reads "1 / 3".
            Text(
                text = "${index + 1} / ${list.size} mesaj açıldı.",
                color = textDark,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )

            Text(
                text = if (isLast) {
                    "Son borçlu için WhatsApp açıldı. Gönderim bittiyse işlemi tamamlayabilirsiniz."
                } else {
                    "WhatsApp'ta mesajı gönderdikten sonra uygulamaya dönüp sıradaki borçluya geçin."
                },
                color = secondaryText,
                fontSize = 11.sp,
                lineHeight = 16.sp
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Setting the index to null ends the bulk flow at any position, including before
                // the last debtor.
                OutlinedButton(
                    onClick = {
                        setOpenedRow(
                            state = bulkReminderIndexState,
                            value = null
                        )
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp)
                ) {
                    Text("Kapat")
                }

                Button(
                    onClick = {
                        if (isLast) {
                            setOpenedRow(
                                state = bulkReminderIndexState,
                                value = null
                            )
                        } else {
                            // Advances the shared index by one, so the card re-renders for the
                            // next debtor once that debtor's message is opened.
                            openBulkRow(
                                rowsWithPhone = list,
                                selectedYear = message,
                                context = context,
                                selectedBulkRow = bulkReminderIndexState,
                                index = index + 1
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = topBlue
                    )
                ) {
                    Text(
                        text = if (isLast) "Tamamlandı" else "Sıradaki",
                        color = Color.White,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}

/**
 * Lazy list keys must be unique, so each apartment must appear at most once in the debtor list.
 */
fun debtorItemKey(
    item: DueDebtorRow
): Any {
    return item.apartment.id
}

fun buildDebtorApartmentLabel(
    apartment: ApartmentRecord
): String {
    // Example: block "A", type "Daire", number "5" gives "A Blok • Daire 5"; blank parts are left
    // out.
    return buildString {
        if (apartment.block.isNotBlank()) {
            append("${apartment.block} Blok • ")
        }

        if (apartment.type.isNotBlank()) {
            append("${apartment.type} ")
        }

        // The trim drops the trailing space or bullet left when the number, or everything after
        // the block, is blank.
        append(apartment.number)
    }.trim()
}

/**
 * Whitespace-only names count as missing, so each blank name falls through to the next source.
 */
fun debtorPersonName(
    row: DueDebtorRow
): String {
    return row.contactName.ifBlank {
        row.apartment.occupantName.ifBlank {
            row.apartment.ownerName.ifBlank {
                "Daire sakini"
            }
        }
    }
}

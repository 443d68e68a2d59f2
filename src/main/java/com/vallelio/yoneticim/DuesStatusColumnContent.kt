/*
 * Renders one apartment's dues summary as a Compose column: a heading built from block, type and
 * number, an optional name line, a thin divider, and a row of month cells. Each cell finds its due
 * in duesByKey by apartment key, month and the selected year. Because selectedYearState is read
 * during composition, the row recomposes when the year changes. The three MutableState fields
 * belong to the calling screen; cells only pass them on to their click handlers.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Holds the inputs for one card; months sets both the number of cells and their order.
 */
internal class DuesStatusColumnContent(
    private val displayName: String,
    private val apartment: ApartmentRecord,
    private val months: List<String>,
    private val duesByKey: Map<String, DueRecord>,
    private val apartmentKey: String,
    private val selectedYearState: MutableState<String>,
    private val infoMessageState: MutableState<String>,
    private val dueActionChoiceState: MutableState<DueRecord?>
) {
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 13.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp)
        ) {
            // Example: block " A ", blank type and number "5" give "A Blok · Daire 5"; a blank
            // block drops the prefix, giving "Daire 5".
            Text(
                text = "${apartment.block.trim()
                    .let { if (it.isBlank()) "" else "$it Blok · " }}${apartment.type.ifBlank { "Daire" }.trim()} ${apartment.number.trim()}",
                color = textDark,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // An em dash stands for no name, so the secondary line is skipped rather than shown
            // with it.
            if (displayName != "—") {
                Text(
                    text = displayName,
                    color = secondaryText,
                    fontSize = 12.sp,
                    maxLines = 1
                )
            }
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(Color(0xFFDCE3EA))
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(3.dp)
            ) {
                // One cell per month, coloured by the payment state of its due
                months.forEachIndexed { index, month ->
                    val due = duesByKey[makeDueKey(apartmentKey, month, selectedYearState.value)]
                    // due is null when no record matches the key, and is passed to
                    // aidatMonthStatus as is.
                    val status = aidatMonthStatus(due)
                    // PARTIAL is amber and NONE is grey; green and red come from outside this
                    // class.
                    val cellColor = when (status) {
                        AidatMonthStatus.PAID -> green
                        AidatMonthStatus.PARTIAL -> Color(0xFFF2A93B)
                        AidatMonthStatus.UNPAID -> red
                        AidatMonthStatus.NONE -> Color(0xFF98A2B3)
                    }

                    // weight(1f) splits the row width equally among the months, with 3 dp gaps
                    // between cells.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(29.dp)
                            .background(cellColor, RoundedCornerShape(5.dp))
                            .clickable(onClick = remember(due, month) {
                                // Remembered per due and month, so a new handler is built only
                                // when either one changes.
                                DueActionClickHandler(
                                        due,
                                        month,
                                        infoMessageState,
                                        selectedYearState,
                                        dueActionChoiceState
                                    )
                            }),
                        contentAlignment = Alignment.Center
                    ) {
                        // The label is the cell's position plus one, so the first entry reads 1
                        // whatever its month string is.
                        Text(
                            text = (index + 1).toString(),
                            color = Color.White,
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                            maxLines = 1
                        )
                    }
                }
            }
        }
    }
}

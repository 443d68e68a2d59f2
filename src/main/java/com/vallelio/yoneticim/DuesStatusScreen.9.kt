package com.vallelio.yoneticim

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * width is a plain Int that is read as dp, so 56 gives a 56dp column.
 */
@Composable
private fun AidatStatusCell(status: AidatMonthStatus, width: Int, onClick: () -> Unit) {
    // Both when blocks cover every AidatMonthStatus with no else branch, so a new status will not
    // compile until it gets a colour here and a symbol below.
    val bg = when (status) {
        AidatMonthStatus.PAID -> green
        AidatMonthStatus.PARTIAL -> Color(0xFFF2A93B)
        AidatMonthStatus.UNPAID -> red
        AidatMonthStatus.NONE -> Color(0xFFD0D5DD)
    }

    val symbol = when (status) {
        AidatMonthStatus.PAID -> "✓"
        AidatMonthStatus.PARTIAL -> "K"
        AidatMonthStatus.UNPAID -> "!"
        AidatMonthStatus.NONE -> "–"
    }

    // The clickable is on the whole outer box, which is width by 48dp, so a tap anywhere in the
    // cell counts and not only on the 38dp badge inside it.
    Box(
        modifier = Modifier
            .width(width.dp)
            .height(48.dp)
            .clickable { onClick() },
        contentAlignment = Alignment.Center
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .background(bg, RoundedCornerShape(8.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = symbol,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
internal fun AidatLegend(symbol: String, text: String, color: Color) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // This uses the same rounded box with a white bold symbol as the cell badge, scaled down
        // to 22dp with 11sp text.
        Box(
            modifier = Modifier
                .size(22.dp)
                .background(color, RoundedCornerShape(5.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = symbol,
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.width(5.dp))

        Text(
            text = text,
            color = secondaryText,
            fontSize = 11.sp
        )
    }
}

// State setters used by the dues screens.

private fun duesStatusScreenLambda7(
    state: MutableState<String>,
    value: String,
) {
    // Writing to a Compose state makes any composable that reads it recompose.
    state.value = value
}

private fun duesStatusScreenLambda18(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun duesStatusScreenLambda21(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun duesStatusScreenLambda27(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

internal fun duesStatusScreenLambda30(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

internal fun duesStatusScreenLambda33(
    state: MutableState<DueRecord?>,
    value: DueRecord,
) {
    // The state is nullable, but this setter only stores a non-null record and never clears it
    // back to null.
    state.value = value
}

internal fun setBulkDuesValue(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun bulkDuesManageScreenLambda130(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun bulkDuesManageScreenLambda133(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun bulkDuesManageScreenLambda139(
    state: MutableState<String>,
    value: String,
) {
    state.value = value
}

private fun dueDebtorsScreenLambda246(
    state: MutableState<Int>,
    value: Int,
) {
    state.value = value
}

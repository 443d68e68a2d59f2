package com.vallelio.yoneticim

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class DuesApartmentItemContent(
    private val items: List<ApartmentRecord>,
    private val months: List<String>,
    private val duesByKey: Map<String, DueRecord>,
    private val selectedYear: androidx.compose.runtime.MutableState<String>,
    private val infoMessage: androidx.compose.runtime.MutableState<String>,
    private val dueActionChoice: androidx.compose.runtime.MutableState<DueRecord?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // The caller must pass an index within items, or this throws.
        val item = items[i]
        val apartmentId = apartmentId(item)
        // Occupant wins over owner; a name that is empty or only whitespace counts as missing, and
        // the dash shows when both are missing.
        val residentName = if (item.occupantName.isNotBlank()) item.occupantName else if (item.ownerName.isNotBlank()) item.ownerName else "—"
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
            shape = RoundedCornerShape(15.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFF3F7FB)),
            elevation = CardDefaults.cardElevation(1.dp)
        ) {
            // The shared state holders go down unchanged, so the card's actions update the
            // screen-level year, message and due choice.
            DuesStatusColumnContent(residentName, item, months, duesByKey, apartmentId, selectedYear, infoMessage, dueActionChoice)(this)
        }
    }

}

/*
 * Renders one tappable apartment card per lazy-list row and one dues card per row.
 * ApartmentItemContent reads `selectedIds` to decide the checkbox state and background colour, and
 * both the card tap and the checkbox write back to that same shared list. DuesApartmentItemContent
 * builds only the card shell and a resident name, then passes the record, months, dues map and the
 * three shared states to DuesStatusColumnContent, which draws the contents inside the card.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ApartmentItemContent(
    private val items: List<ApartmentRecord>,
    private val selectedIds: MutableList<String>
) {

    /**
     * Meant to be called from a lazy list's item block; `index` must be within `items`, or the
     * list lookup throws.
     */
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val apartment = items[index]
        val apartmentId = apartmentId(apartment)
        // This is read once per composition, and the click lambda below branches on this captured
        // value instead of checking the list again.
        val isSelected = selectedIds.contains(apartmentId)

        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // A tap toggles the selection: the id is removed if the card was selected when
                    // drawn, and added otherwise.
                    if (isSelected) {
                        selectedIds.remove(apartmentId)
                    } else {
                        selectedIds.add(apartmentId)
                    }
                },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = if (isSelected) lightBlue else Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = {
                        if (it) {
                            // Adds the id only if it is not already there, so a checked event does
                            // not add a second copy.
                            if (!selectedIds.contains(apartmentId)) {
                                selectedIds.add(apartmentId)
                            }
                        } else {
                            // MutableList.remove drops only the first matching id.
                            selectedIds.remove(apartmentId)
                        }
                    }
                )
                Spacer(modifier = Modifier.width(6.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // With a blank block, type "Daire" and number "5" give "Daire 5". With block
                    // "A", they give "A Blok • Daire 5".
                    Text(
                        text = if (apartment.block.isBlank()) {
                            "${apartment.type} ${apartment.number}"
                        } else {
                            "${apartment.block} Blok • ${apartment.type} ${apartment.number}"
                        },
                        color = textDark,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // The occupant name is shown first, then the owner name, and a placeholder
                    // text only when both are blank.
                    Text(
                        text = apartment.occupantName.ifBlank { apartment.ownerName.ifBlank { "Kişi bilgisi eksik" } },
                        color = secondaryText,
                        fontSize = 13.sp
                    )
                }
            }
        }
    }
}

/**
 * These states are not read here; they are handed on to DuesStatusColumnContent unchanged.
 */
internal class DuesApartmentItemContent(
    private val items: List<ApartmentRecord>,
    private val months: List<String>,
    private val duesByKey: Map<String, DueRecord>,
    private val selectedYear: MutableState<String>,
    private val infoMessage: MutableState<String>,
    private val dueActionChoice: MutableState<DueRecord?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val item = items[i]
        val apartmentId = apartmentId(item)
        // This uses the same occupant-then-owner order as the selectable card, but falls back to a
        // dash instead of the placeholder text.
        val residentName = if (item.occupantName.isNotBlank()) item.occupantName else if (item.ownerName.isNotBlank()) item.ownerName else "—"
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp),
            shape = RoundedCornerShape(15.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFF3F7FB)),
            elevation = CardDefaults.cardElevation(1.dp)
        ) {
            // A new DuesStatusColumnContent is built on each composition and invoked with the
            // Card's column scope as its argument.
            DuesStatusColumnContent(residentName, item, months, duesByKey, apartmentId, selectedYear, infoMessage, dueActionChoice)(this)
        }
    }

}

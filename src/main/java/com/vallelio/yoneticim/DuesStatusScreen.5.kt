package com.vallelio.yoneticim

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The selected dues of the bulk screen.
private typealias CitizenEntry = DueRecord

private fun bulkDuesSelectedValue(state: MutableState<String>) = state.value
private fun setBulkDuesAction(state: MutableState<String?>, value: String) { state.value = value }
private fun bulkDuesStatusText(state: MutableState<String>) = state.value

@Composable
internal fun LazyItemScope.BulkDuesValueField(
    bulkDuesValue: MutableState<String>
) {
    // KeyboardType.Decimal only picks the soft keyboard; it does not stop non-numeric text from
    // being typed or pasted.
    OutlinedTextField(
        value = bulkDuesSelectedValue(bulkDuesValue),
        onValueChange = { newValue -> setBulkDuesValue(bulkDuesValue, newValue) },
        modifier = Modifier.fillMaxWidth(),
        label = { DuesStatusScreenLambdas.newDueAmountLabel() },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true
    )
}

@Composable
internal fun LazyItemScope.BulkDuesEditItem(
    selectedGhosts: List<CitizenEntry>,
    bulkLabelForAction: Boolean,
    bulkDuesBusyState: MutableState<Boolean>,
    bulkDuesAction: MutableState<String?>
) {
    // Enabled only with at least one selected entry, bulkLabelForAction true and no bulk operation
    // busy. With nothing selected the label shows 0 and the button stays disabled.
    Button(
        onClick = { setBulkDuesAction(bulkDuesAction, "duzenle") },
        modifier = Modifier.fillMaxWidth(),
        enabled = selectedGhosts.isNotEmpty() && bulkLabelForAction && !isLoading(bulkDuesBusyState),
        colors = ButtonDefaults.buttonColors(containerColor = topBlue)
    ) {
        Text("Toplu Düzenle (${selectedGhosts.size})")
    }
}

@Composable
internal fun LazyItemScope.BulkDuesDeleteItem(
    selectedGhosts: List<CitizenEntry>,
    bulkDuesBusyState: MutableState<Boolean>,
    bulkDuesAction: MutableState<String?>
) {
    // Unlike the edit button, delete ignores bulkLabelForAction and needs only a non-empty
    // selection and an idle busy flag.
    OutlinedButton(
        onClick = { setBulkDuesAction(bulkDuesAction, "sil") },
        modifier = Modifier.fillMaxWidth(),
        enabled = selectedGhosts.isNotEmpty() && !isLoading(bulkDuesBusyState)
    ) {
        Text("Toplu Sil (${selectedGhosts.size})", color = red)
    }
}

@Composable
internal fun LazyItemScope.BulkDuesStatusItem(bulkDuesStatus: MutableState<String>) {
    Text(
        text = bulkDuesStatusText(bulkDuesStatus),
        color = textDark,
        fontSize = 13.sp
    )
}

@Composable
internal fun DuesStatusYearSelector(
    modifier: Modifier = Modifier,
    selectedValue: String,
    options: List<String>,
    onSelected: (String) -> Unit
) {
    // remember keeps the open flag across recompositions; without it each redraw would reset the
    // menu to closed.
    var expanded = remember { mutableStateOf(false) }

    // The Box gives the DropdownMenu the card as its anchor, so the menu opens at the card's
    // top-left.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // Tapping anywhere on the card opens the year menu.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { setYearMenuExpanded(expanded, true) },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color(0xFFF7FAFD)),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
        ) {
            yearSelectorContent(selectedValue)
        }

        DropdownMenu(
            expanded = isYearMenuExpanded(expanded),
            onDismissRequest = { setYearMenuExpanded(expanded, false) }
        ) {
            yearMenuItems(options, onSelected, expanded)
        }
    }
}

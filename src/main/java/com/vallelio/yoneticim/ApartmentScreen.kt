/*
 * Builds the apartment management screen, which has three modes: single-record entry and editing,
 * bulk creation of numbered units, and a searchable list of saved records. All form fields, the
 * loaded list and status flags live in remembered Compose state inside ApartmentScreen. Every
 * write goes through FirestoreRepository with a success callback and a failure callback, and the
 * local list is patched only in the success callback. The Block and Type fields share state
 * between the single and bulk forms, so a value typed in one mode appears in the other. The list
 * card lets a record be edited in the single form or deleted through a confirmation dialog.
 */
package com.vallelio.yoneticim

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * These top-level composable lambdas are created once and passed as item or slot content, so each
 * use gets the same instance on every recomposition.
 */
private val daireBilgileriHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Daire Bilgileri", color = textDark, fontSize = 21.sp, fontWeight = FontWeight.Bold)
}

private val malikBilgileriHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Malik Bilgileri", color = textDark, fontSize = 21.sp, fontWeight = FontWeight.Bold)
}

private val oturumDurumuHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Oturum Durumu", color = textDark, fontSize = 21.sp, fontWeight = FontWeight.Bold)
}

private val iptalButton: @Composable RowScope.() -> Unit = {
    Text("İptal", color = red, fontWeight = FontWeight.Bold)
}

private val malikBilgiNotu: @Composable LazyItemScope.() -> Unit = {
    Text(
        "Malik ve kiracı bilgilerini daha sonra Kayıtlılar’dan ekleyebilirsiniz.",
        color = secondaryText,
        fontSize = 15.sp,
        lineHeight = 21.sp
    )
}

private val olusturmaBilgileriHeader: @Composable LazyItemScope.() -> Unit = {
    Text("Oluşturma Bilgileri", color = textDark, fontSize = 22.sp, fontWeight = FontWeight.Bold)
}

/**
 * Label slots for the first-number and count fields of the bulk form.
 */
private val ilkNoLabel: @Composable () -> Unit = { Text("İlk No", fontSize = 15.sp) }

private val kacAdetLabel: @Composable () -> Unit = { Text("Kaç Adet?", fontSize = 15.sp) }

private val bolumLimitNote: @Composable () -> Unit = {
    Text(
        "En fazla 1000 bölüm oluşturabilirsiniz.",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 9.dp),
        color = topBlue,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Shows the 1000-unit limit, which saveBulk also enforces.
 */
private val bolumLimitCard: @Composable LazyItemScope.() -> Unit = {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(10.dp),
        color = lightBlue
    ) { bolumLimitNote() }
}

private val searchPlaceholder: @Composable () -> Unit = { Text("Daire, isim veya tür ara", fontSize = 15.sp) }

private val emptyRecordText: @Composable () -> Unit = {
    Text(
        "Henüz kayıt bulunmuyor.",
        modifier = Modifier.padding(22.dp),
        color = secondaryText,
        fontSize = 16.sp
    )
}

private val emptyRecordCard: @Composable LazyItemScope.() -> Unit = {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = Color.White
    ) { emptyRecordText() }
}

private val silButton: @Composable RowScope.() -> Unit = { Text("Sil", color = red, fontWeight = FontWeight.Bold) }

private val vazgecButton: @Composable RowScope.() -> Unit = { Text("Vazgeç") }

private val kayitSilText: @Composable () -> Unit = { Text("Kaydı Sil") }

/**
 * Holds all screen state, loads records once, and routes the mode selection to one of three
 * LazyColumn layouts. onBack is passed only to the top bar.
 */
@Composable
fun ApartmentScreen(onBack: () -> Unit) {
    // Remembered so that recomposition reuses one repository instance instead of creating a new
    // one.
    val repository = remember { FirestoreRepository() }
    // Observable list: adding, replacing or removing entries recomposes the list. It is filled by
    // the load callback and patched by the save and delete callbacks.
    val apartments = remember { mutableStateListOf<ApartmentRecord>() }
    // Labels in ApartmentMode's declaration order, so a label's index is its mode's ordinal.
    val modeLabels = listOf("Tek Daire", "Toplu Ekle", "Kayıtlılar")
    var mode by remember { mutableStateOf(ApartmentMode.SINGLE) }
    // Starts true and is cleared by both load callbacks. While it is true, the list mode shows
    // LoadingScreen.
    var loading by remember { mutableStateOf(true) }
    // Set before each repository write and cleared in its callbacks. It disables the save buttons
    // and the delete confirm button, so a second write cannot start while one is pending.
    var isSaving by remember { mutableStateOf(false) }
    // Shown above the form when it is not blank. Its colour is chosen by whether it contains "✓".
    var message by remember { mutableStateOf("") }
    var query by remember { mutableStateOf("") }
    // Kept as a MutableState object rather than a delegated var, because the object itself is
    // handed to ItemsItemLambda. A non-null value opens the delete dialog.
    val deleteCandidate = remember { mutableStateOf<ApartmentRecord?>(null) }
    // Non-null means the single form is editing this record. It decides between save and update,
    // and it sets the button text.
    var editing by remember { mutableStateOf<ApartmentRecord?>(null) }
    var block by remember { mutableStateOf("") }
    var number by remember { mutableStateOf("") }
    var floor by remember { mutableStateOf("") }
    var type by remember { mutableStateOf("Daire") }
    var ownerName by remember { mutableStateOf("") }
    var ownerPhone by remember { mutableStateOf("") }
    var occupantName by remember { mutableStateOf("") }
    var occupantPhone by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("Malik") }
    // The bulk form's starting number defaults to "1", and the count starts empty, so bulk
    // creation needs the count to be typed first.
    var firstNumber by remember { mutableStateOf("1") }
    var count by remember { mutableStateOf("") }

    // Fills the form from a record to edit it; null empties the form for a new record.
    fun fill(record: ApartmentRecord?) {
        editing = record
        block = record?.block.orEmpty()
        number = record?.number.orEmpty()
        floor = record?.floor.orEmpty()
        type = record?.type ?: "Daire"
        ownerName = record?.ownerName.orEmpty()
        ownerPhone = record?.ownerPhone.orEmpty()
        occupantName = record?.occupantName.orEmpty()
        occupantPhone = record?.occupantPhone.orEmpty()
        status = record?.status ?: "Malik"
    }

    // The Unit key runs the load once when the screen enters composition. On success the whole
    // list is replaced rather than appended to, so no duplicates are kept.
    LaunchedEffect(Unit) {
        repository.loadApartments(
            { apartments.clear(); apartments.addAll(it); loading = false },
            { e -> loading = false; message = "Daireler yüklenemedi: ${e.message ?: "Bilinmeyen hata"}" }
        )
    }
    // Shared failure handler for all writes, including delete. It clears the saving flag so the
    // buttons come back on, and it reports "Kayıt yapılamadı" with the exception message or a
    // fallback.
    val fail: (Exception) -> Unit = { e ->
        isSaving = false
        message = "Kayıt yapılamadı: ${e.message ?: "Bilinmeyen hata"}"
    }
    // The save@ label lets a failed check exit the lambda early with return@save, before isSaving
    // is set.
    val saveSingle = save@{
        // The unit number is the only required field. Block, floor and the names may be blank.
        if (number.isBlank()) { message = "Daire numarasını girin."; return@save }
        // The editing record is captured now, because the success callback calls fill(null), which
        // clears editing before the message and mode are chosen.
        val old = editing
        // Text fields are trimmed, but type and status come from fixed ChoiceRow options. When
        // editing, the new record gets the old id so the update targets the same document.
        val record = ApartmentRecord(
            block = block.trim(), number = number.trim(), floor = floor.trim(), type = type,
            ownerName = ownerName.trim(), ownerPhone = ownerPhone.trim(),
            occupantName = occupantName.trim(), occupantPhone = occupantPhone.trim(), status = status
        ).let { if (old == null) it else it.copy(id = old.id) }
        isSaving = true
        // An update finds its entry by id and replaces it in place; otherwise the record is
        // appended. The form is then cleared, and an edit returns to the list mode.
        val success = {
            val idx = apartments.indexOfFirst { it.id == record.id }
            if (idx >= 0) apartments[idx] = record else apartments += record
            fill(null)
            isSaving = false
            if (old != null) mode = ApartmentMode.LIST
            message = if (old == null) "Daire kaydedildi ✓" else "Daire güncellendi ✓"
        }
        // A new record is written with saveApartment and an edited one with updateApartment. Both
        // get the same success and failure handlers.
        if (old == null) repository.saveApartment(record, success, fail) else repository.updateApartment(record, success, fail)
    }
    // Builds consecutive unit numbers from First No and Count, then writes them in one
    // saveApartments call.
    val saveBulk = save@{
        val first = firstNumber.trim().toIntOrNull()
        val total = count.trim().toIntOrNull()
        // A non-numeric field, or a count of zero or less, is rejected. First No may be zero or
        // negative.
        if (first == null || total == null || total <= 0) { message = "İlk No ve adet girin."; return@save }
        // The upper bound is inclusive: a count of 1000 passes and 1001 is rejected.
        if (total > 1000) { message = "Kaç Adet en fazla 1000 olabilir."; return@save }
        // The range excludes its end. For example, first 5 and total 3 give 5 until 8, which is
        // numbers "5", "6" and "7". Floor, owner, occupant and status stay empty, and block and
        // type come from the shared form state.
        val records = (first until first + total).map {
            ApartmentRecord(
                block = block.trim(), number = it.toString(), floor = "", type = type, ownerName = "",
                ownerPhone = "", occupantName = "", occupantPhone = "", status = ""
            )
        }
        isSaving = true
        repository.saveApartments(records, {
            // The records are appended locally only after the batch write succeeds. Count is
            // cleared but First No is kept.
            apartments.addAll(records)
            count = ""
            isSaving = false
            message = "$total daire oluşturuldu ✓"
        }, fail)
    }

    // The dialog is shown only while a delete candidate is set. Dismissing it, or tapping Vazgeç,
    // clears the candidate without deleting.
    deleteCandidate.value?.let { record ->
        AlertDialog(
            onDismissRequest = { deleteCandidate.value = null },
            title = kayitSilText,
            text = { Text("${buildApartmentLabel(record)} kaydı silinsin mi?") },
            confirmButton = {
                TextButton(enabled = !isSaving, content = silButton, onClick = {
                    isSaving = true
                    repository.deleteApartment(record, {
                        // Every entry with the deleted id is removed from the local list.
                        apartments.removeAll { it.id == record.id }
                        // If the deleted record is open in the single form, the form is reset so a
                        // later save cannot update a record that no longer exists.
                        if (editing?.id == record.id) fill(null)
                        deleteCandidate.value = null
                        isSaving = false
                        message = "Kayıt silindi ✓"
                    }, { e ->
                        deleteCandidate.value = null
                        // The dialog closes first. fail then clears isSaving and shows the
                        // save-failure message.
                        fail(e)
                    })
                })
            },
            dismissButton = { TextButton(onClick = { deleteCandidate.value = null }, content = vazgecButton) }
        )
    }

    // Search covers the shown name ("A Blok • Daire 5", so block, type and number), owner and occupant.
    val shown = apartments
        .filter { record ->
            listOf(buildApartmentLabel(record), record.ownerName, record.occupantName).any { it.contains(query.trim(), ignoreCase = true) }
        }
        .sortedWith(compareBy(::apartmentBlockKey, ::apartmentNumberKey, ::apartmentNumberText))
    // The filtered, sorted list, the saving flag, the edit action and the delete-candidate state
    // are bundled for the list items. The edit action loads the record into the form, switches to
    // single mode and clears the message.
    val listItem = ItemsItemLambda(shown, isSaving, { record -> fill(record); mode = ApartmentMode.SINGLE; message = "" }, deleteCandidate)

    Scaffold(topBar = { ScreenTopBar("Daire Ekle", onBack) }, containerColor = background) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp),
            contentPadding = PaddingValues(top = 14.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item {
                // The chosen label's index maps back to the mode. For example, "Kayıtlılar" at
                // index 2 gives entries[2], which is LIST. Any mode change also clears the
                // message.
                ChoiceRow(modeLabels, modeLabels[mode.ordinal]) { mode = ApartmentMode.entries[modeLabels.indexOf(it)]; message = "" }
            }
            if (message.isNotBlank()) {
                // Every success message ends with "✓", so messages containing it are green and all
                // others are red.
                item { Text(message, color = if (message.contains("✓")) green else red, fontSize = 14.sp, fontWeight = FontWeight.SemiBold) }
            }
            // Only the current mode's items are emitted, but the field state stays in remember, so
            // switching modes keeps typed values.
            when (mode) {
                ApartmentMode.SINGLE -> {
                    item(content = daireBilgileriHeader)
                    item { ApartmentField("Blok", block) { block = it } }
                    item { ApartmentField("Daire No", number, KeyboardType.Number) { number = it } }
                    item { ApartmentField("Kat", floor, KeyboardType.Number) { floor = it } }
                    item { ChoiceRow(listOf("Daire", "Dükkan"), type) { type = it } }
                    item(content = malikBilgileriHeader)
                    item { ApartmentField("Malik Adı Soyadı", ownerName) { ownerName = it } }
                    item { ApartmentField("Malik Telefonu", ownerPhone, KeyboardType.Phone) { ownerPhone = it } }
                    item(content = oturumDurumuHeader)
                    item { ChoiceRow(listOf("Malik", "Kiracı", "Boş"), status) { status = it } }
                    item { ApartmentField("Oturan Adı Soyadı", occupantName) { occupantName = it } }
                    item { ApartmentField("Oturan Telefonu", occupantPhone, KeyboardType.Phone) { occupantPhone = it } }
                    item {
                        // Both this button and the cancel button sit in the same lazy item, so the
                        // cancel button appears directly under the save button only while editing.
                        ApartmentSaveButton(if (editing != null) "Değişiklikleri Kaydet" else "Daireyi Kaydet", isSaving, saveSingle)
                        if (editing != null) {
                            // Cancelling editing clears the form, which sets editing back to null,
                            // and removes any message.
                            TextButton(onClick = { fill(null); message = "" }, modifier = Modifier.fillMaxWidth(), content = iptalButton)
                        }
                    }
                }
                ApartmentMode.BULK -> {
                    item(content = olusturmaBilgileriHeader)
                    item { ApartmentField("Blok", block) { block = it } }
                    item { ChoiceRow(listOf("Daire", "Dükkan"), type) { type = it } }
                    item {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            OutlinedTextField(
                                value = firstNumber, onValueChange = { firstNumber = it }, modifier = Modifier.weight(1f), label = ilkNoLabel,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true
                            )
                            OutlinedTextField(
                                value = count, onValueChange = { count = it }, modifier = Modifier.weight(1f), label = kacAdetLabel,
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true
                            )
                        }
                    }
                    item(content = bolumLimitCard)
                    item(content = malikBilgiNotu)
                    item { ApartmentSaveButton("Daireleri Oluştur", isSaving, saveBulk) }
                }
                ApartmentMode.LIST -> {
                    item {
                        OutlinedTextField(
                            value = query, onValueChange = { query = it }, modifier = Modifier.fillMaxWidth(),
                            placeholder = searchPlaceholder, singleLine = true
                        )
                    }
                    // The loading and empty cases only add a leading item. The items call below
                    // still runs, and with an empty list it adds nothing.
                    if (loading) {
                        item { LoadingScreen() }
                    } else if (shown.isEmpty()) {
                        item(content = emptyRecordCard)
                    }
                    // Items are keyed by record id, so entries keep their identity when the list
                    // is re-sorted or filtered. Each item calls listItem with the item scope, the
                    // index and the current composer.
                    items(
                        shown.size,
                        key = ItemsKeyLambda({ it.id }, shown),
                        contentType = ItemsContentTypeLambda(ItemsDefaultContentType, shown)
                    ) { index -> listItem(this, index, currentComposer, 0) }
                }
            }
        }
    }
}

/**
 * Single-line, full-width text field. keyboardType sets only the soft keyboard layout and does not
 * filter what is typed.
 */
@Composable
private fun ApartmentField(label: String, value: String, keyboardType: KeyboardType = KeyboardType.Text, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true
    )
}

/**
 * Full-width button that is disabled while a write is pending.
 */
@Composable
private fun ApartmentSaveButton(text: String, isSaving: Boolean, onClick: () -> Unit) {
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(56.dp),
        enabled = !isSaving,
        shape = RoundedCornerShape(12.dp),
        colors = ButtonDefaults.buttonColors(containerColor = topBlue)
    ) {
        // While saving, the label changes to a progress text, whatever text is passed in.
        Text(if (isSaving) "Kaydediliyor..." else text, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Called by the lowered ItemsItemLambda with its composer, so the card runs inside a composable
 * lambda, which takes the composer and change flags as its last two arguments.
 */
fun ApartmentListCard(
    record: ApartmentRecord,
    editable: Boolean,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    composer: Composer,
    @Suppress("UNUSED_PARAMETER") changed: Int
) {
    // Wraps the card content in a composable lambda and invokes it with the given composer and a
    // change mask of 0. The passed changed value is ignored.
    val card: @Composable () -> Unit = { ApartmentListCardContent(record, editable, onEdit, onDelete) }
    @Suppress("UNCHECKED_CAST")
    (card as (Composer, Int) -> Unit)(composer, 0)
}

/**
 * Card showing the label, the details line, and the owner and occupant lines, with edit and delete
 * buttons on the right.
 */
@Composable
private fun ApartmentListCardContent(record: ApartmentRecord, editable: Boolean, onEdit: () -> Unit, onDelete: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(buildApartmentLabel(record), color = textDark, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                // Blank parts are dropped before joining. For example, floor "3" and status
                // "Kiracı" give "Kat 3 • Kiracı", while a blank floor and blank status hide the
                // line.
                val details = listOf(if (record.floor.isBlank()) "" else "Kat ${record.floor}", record.status).filter { it.isNotBlank() }
                if (details.isNotEmpty()) Text(details.joinToString(" • "), color = secondaryText, fontSize = 13.sp)
                // The owner line is always shown. A blank name becomes "-", and trim removes the
                // trailing space when the phone is blank, giving "Malik: -".
                Text(
                    "Malik: ${record.ownerName.ifBlank { "-" }} ${record.ownerPhone}".trim(),
                    color = secondaryText,
                    fontSize = 13.sp
                )
                // The occupant line appears only when there is an occupant name. A phone number
                // alone is not shown.
                if (record.occupantName.isNotBlank()) {
                    Text("Oturan: ${record.occupantName} ${record.occupantPhone}".trim(), color = secondaryText, fontSize = 13.sp)
                }
            }
            // Both buttons follow editable, so edit and delete are turned on or off together.
            TextButton(onClick = onEdit, enabled = editable) { Text("Düzenle", color = topBlue) }
            TextButton(onClick = onDelete, enabled = editable) { Text("Sil", color = red) }
        }
    }
}

/*
 * Shows an emergency contact directory grouped into category cards and lets the user add contacts
 * or edit existing ones. The screen keeps one observable contact list, seeded with built-in
 * categories and then merged with contacts loaded from FirestoreRepository. Tapping a row opens
 * the edit dialog, and the add button opens the new-contact dialog. Each dialog validates its
 * input before handing the record to the screen, which persists it through the repository and
 * updates the list only when the save succeeds.
 */
package com.vallelio.yoneticim

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID

/**
 * Built-in category placeholders, each built from only three constructor values, so the cards
 * appear before or without any saved data. A fresh list is made on every call, so the screen's
 * list never shares instances with another caller.
 */
private fun defaultEmergencyContacts(): List<EmergencyContactRecord> = listOf(
    EmergencyContactRecord("elevator", "Asansör Servisi", "↕"),
    EmergencyContactRecord("electrician", "Elektrikçi", "⚡"),
    EmergencyContactRecord("plumber", "Su Tesisatçısı", "💧"),
    EmergencyContactRecord("gas", "Doğalgaz", "🔥"),
    EmergencyContactRecord("cleaning", "Temizlik", "✦"),
    EmergencyContactRecord("security", "Güvenlik / Kapıcı", "●")
)

@Composable
fun EmergencyGuideScreen(onBack: () -> Unit) {
    // Remembered so recomposition reuses one repository instance instead of creating one on every
    // redraw.
    val repository = remember { FirestoreRepository() }
    val context = LocalContext.current
    // A snapshot state list, so in-place replacements and appends trigger recomposition of the
    // LazyColumn below.
    val contacts = remember { mutableStateListOf<EmergencyContactRecord>().apply { addAll(defaultEmergencyContacts()) } }
    // Starts true and is cleared by both load callbacks, so the loading row disappears whether the
    // load succeeds or fails.
    val isLoading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf("") }
    // A non-null value shows the edit dialog. Both a row tap and a call attempt on an entry with
    // no phone number set it.
    val selectedContact = remember { mutableStateOf<EmergencyContactRecord?>(null) }
    val isAdding = remember { mutableStateOf(false) }

    // Keyed on Unit, so the load runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) {
        repository.loadEmergencyContacts(
            onSuccess = { savedContacts ->
                // Saved contacts replace defaults with the same id; the rest are appended.
                for (saved in savedContacts) {
                    // Merge by id. For example, a saved record with id "gas" overwrites the
                    // default at index 3 in place and keeps its position. A saved record with a
                    // UUID id that is not present is appended at the end. If two saved records
                    // share an id, the later one overwrites the earlier.
                    val index = contacts.indexOfFirst { it.id == saved.id }
                    if (index >= 0) {
                        contacts[index] = saved
                    } else {
                        contacts.add(saved)
                    }
                }
                isLoading.value = false
            },
            onError = {
                errorMessage.value = "Rehber yüklenemedi: ${it.message ?: "Bilinmeyen hata"}"
                isLoading.value = false
            }
        )
    }

    Scaffold(
        topBar = { ScreenTopBar(title = "Acil Rehber", onBack = onBack) },
        containerColor = background
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            contentPadding = PaddingValues(top = 16.dp, bottom = 28.dp)
        ) {
            item {
                Text("Acil durumlarda ulaşılacak firma ve kişiler", color = secondaryText, fontSize = 13.sp)
            }

            // Shown alongside the defaults, since the list is never empty while the load is
            // pending.
            if (isLoading.value) {
                item { Text("Yükleniyor...", color = secondaryText, fontSize = 13.sp) }
            }

            // The same error slot is reused for load and save failures. A successful save clears
            // it.
            if (errorMessage.value.isNotBlank()) {
                item { Text(errorMessage.value, color = red, fontSize = 13.sp) }
            }

            // Categories in order of first appearance, trimmed so "Temizlik " and "Temizlik"
            // collapse into one card. For example, categories [A, B, A] give [A, B], and card A
            // lists both A entries.
            val orderedCategories = contacts.map { it.category.trim() }.distinct()

            // Lazy item keys must be unique. The distinct() above guarantees this even when
            // several contacts share a category.
            items(count = orderedCategories.size, key = { orderedCategories[it] }) { categoryIndex ->
                val categoryName = orderedCategories[categoryIndex]
                // Uses the same trimmed comparison as orderedCategories, so every entry lands in
                // exactly one card.
                val group = contacts.filter { it.category.trim() == categoryName }
                // The card shows the icon of the first entry in the group, so icons of later
                // entries in that category are not displayed.
                val firstEntry = group.firstOrNull()

                // The group cannot be empty, since every category name came from a contact. This
                // check only guards the firstOrNull result.
                if (firstEntry != null) {
                    EmergencyCategoryCard(
                        category = categoryName,
                        icon = firstEntry.icon,
                        entries = group,
                        onEdit = { selectedContact.value = it },
                        onCall = { contact ->
                            if (contact.phone.isNotBlank()) {
                                // ACTION_DIAL opens the dialer with the number filled in and lets
                                // the user confirm. The stored phone text is placed into the tel:
                                // URI unchanged.
                                context.startActivity(Intent(Intent.ACTION_DIAL).apply {
                                    data = Uri.parse("tel:${contact.phone}")
                                })
                            } else {
                                // An entry without a phone cannot be dialed, so the tap is turned
                                // into an edit so the number can be entered.
                                selectedContact.value = contact
                            }
                        }
                    )
                }
            }

            item {
                Button(
                    onClick = { isAdding.value = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                        .height(54.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = topBlue)
                ) { addContactButtonContent() }
            }

            item {
                Text("Kayıtları düzenlemek için üzerine dokunun.", color = secondaryText, fontSize = 12.sp)
            }
        }
    }

    // The dialog stays open until the save succeeds. On failure, only errorMessage changes and the
    // user can retry or dismiss.
    selectedContact.value?.let { contact ->
        EmergencyContactEditDialog(
            contact = contact,
            onDismiss = { selectedContact.value = null },
            onSave = { updated ->
                repository.saveEmergencyContact(
                    contact = updated,
                    onSuccess = {
                        val index = contacts.indexOfFirst { it.id == updated.id }
                        if (index >= 0) {
                            // If the id is no longer in the list, nothing is replaced, but the
                            // dialog still closes and the error is still cleared.
                            contacts[index] = updated
                        }
                        errorMessage.value = ""
                        selectedContact.value = null
                    },
                    onError = {
                        errorMessage.value = "Kayıt yapılamadı: ${it.message ?: "Bilinmeyen hata"}"
                    }
                )
            }
        )
    }

    // On success the new record is appended. If its trimmed category matches an existing one it
    // joins that card; otherwise a new card is added at the end of the category list.
    if (isAdding.value) {
        NewEmergencyContactDialog(
            onDismiss = { isAdding.value = false },
            onSave = { newContact ->
                repository.saveEmergencyContact(
                    contact = newContact,
                    onSuccess = {
                        contacts.add(newContact)
                        errorMessage.value = ""
                        isAdding.value = false
                    },
                    onError = {
                        errorMessage.value = "Kayıt yapılamadı: ${it.message ?: "Bilinmeyen hata"}"
                    }
                )
            }
        )
    }
}

/**
 * Collects category, name and phone for a brand-new contact. It builds the record with a random
 * UUID id and a fixed phone icon, but leaves saving to the caller. The dialog closes only when the
 * caller clears its visibility flag.
 */
@Composable
private fun NewEmergencyContactDialog(
    onDismiss: () -> Unit,
    onSave: (EmergencyContactRecord) -> Unit
) {
    // These fields are remembered inside the dialog, which leaves composition when isAdding turns
    // false, so each opening starts with empty fields.
    val category = remember { mutableStateOf("") }
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    if (category.value.trim().isBlank()) {
                        // Checks run in field order and stop at the first failure, so only one
                        // message is shown at a time. Whitespace-only input counts as blank.
                        errorMessage.value = "Kategori veya hizmet adını girin."
                        return@Button
                    }
                    if (name.value.trim().isBlank()) {
                        errorMessage.value = "Firma veya kişi adını girin."
                        return@Button
                    }
                    if (phone.value.trim().isBlank()) {
                        errorMessage.value = "Telefon numarası girin."
                        return@Button
                    }
                    val newContact = EmergencyContactRecord(
                        id = UUID.randomUUID().toString(),
                        category = category.value.trim(),
                        icon = "☎",
                        name = name.value.trim(),
                        phone = phone.value.trim()
                    )
                    onSave(newContact)
                },
                colors = ButtonDefaults.buttonColors(containerColor = topBlue)
            ) { Text("Kaydet") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("İptal") } },
        title = { Text("Yeni Kayıt", color = textDark, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Every field's onValueChange also clears the error, so a stale message disappears
                // as soon as the user types.
                OutlinedTextField(
                    value = category.value,
                    onValueChange = {
                        category.value = it
                        errorMessage.value = ""
                    },
                    label = { Text("Kategori / hizmet") },
                    placeholder = { Text("Kategori adı") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = name.value,
                    onValueChange = {
                        name.value = it
                        errorMessage.value = ""
                    },
                    label = { Text("Firma / kişi adı") },
                    placeholder = { Text("Firma veya kişi") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The phone keyboard only changes the on-screen keyboard. Any text is still
                // accepted and saved as typed after trimming.
                OutlinedTextField(
                    value = phone.value,
                    onValueChange = {
                        phone.value = it
                        errorMessage.value = ""
                    },
                    label = { Text("Telefon") },
                    placeholder = { Text("Telefon numarası") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth()
                )
                // The error is rendered inside the dialog body, so it stays visible above the
                // screen behind the dialog.
                if (errorMessage.value.isNotBlank()) {
                    Text(errorMessage.value, color = red, fontSize = 12.sp)
                }
            }
        }
    )
}

/**
 * Edits only the name and phone of an existing record. copy() keeps id, category and icon, so the
 * screen can match the saved result back to the list entry by id.
 */
@Composable
private fun EmergencyContactEditDialog(
    contact: EmergencyContactRecord,
    onDismiss: () -> Unit,
    onSave: (EmergencyContactRecord) -> Unit
) {
    // Keyed on contact.id, so selecting a different contact reinitializes the fields from that
    // record. A recomposition with the same id keeps what the user has typed.
    val name = remember(contact.id) { mutableStateOf(contact.name) }
    val phone = remember(contact.id) { mutableStateOf(contact.phone) }
    val errorMessage = remember(contact.id) { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = {
                    if (name.value.trim().isBlank()) {
                        // Both name and phone are required, so saving a default placeholder needs
                        // both fields filled.
                        errorMessage.value = "Firma veya kişi adı girin."
                        return@Button
                    }
                    if (phone.value.trim().isBlank()) {
                        errorMessage.value = "Telefon numarası girin."
                        return@Button
                    }
                    onSave(contact.copy(
                        name = name.value.trim(),
                        phone = phone.value.trim()
                    ))
                },
                colors = ButtonDefaults.buttonColors(containerColor = topBlue)
            ) { Text("Kaydet") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("İptal") } },
        title = { Text(contact.category, color = textDark, fontWeight = FontWeight.Bold) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                OutlinedTextField(
                    value = name.value,
                    onValueChange = {
                        name.value = it
                        errorMessage.value = ""
                    },
                    label = { Text("Firma / kişi adı") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = phone.value,
                    onValueChange = {
                        phone.value = it
                        errorMessage.value = ""
                    },
                    label = { Text("Telefon") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth()
                )
                if (errorMessage.value.isNotBlank()) {
                    Text(errorMessage.value, color = red, fontSize = 12.sp)
                }
            }
        }
    )
}

/**
 * Renders one category as a card with an icon tile and a row per entry. The caller chooses the
 * icon and supplies the entries. Row actions are reported through onEdit and onCall without the
 * card holding any state.
 */
@Composable
internal fun EmergencyCategoryCard(
    category: String,
    icon: String,
    entries: List<EmergencyContactRecord>,
    onEdit: (EmergencyContactRecord) -> Unit,
    onCall: (EmergencyContactRecord) -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(13.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(1.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Surface(
                modifier = Modifier.size(42.dp),
                shape = RoundedCornerShape(11.dp),
                color = lightBlue
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Text(icon, color = iconBlue, fontSize = 20.sp)
                }
            }
            Spacer(Modifier.size(11.dp))
            // The weight lets the text column take the space left after the icon tile, so long
            // names wrap instead of pushing the card wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(category, color = textDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                entries.forEach { entry ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Only the text area is clickable for editing, so taps on the trailing
                        // button are not also treated as edits.
                        Column(modifier = Modifier.weight(1f).clickable { onEdit(entry) }) {
                            // Default placeholders have no name, so this text marks them as not
                            // yet filled in.
                            Text(if (entry.name.isBlank()) "Firma / kişi eklenmedi" else entry.name, color = secondaryText, fontSize = 13.sp)
                            if (entry.phone.isNotBlank()) {
                                Text(entry.phone, color = secondaryText, fontSize = 12.sp)
                            }
                        }
                        // The trailing action depends on the phone. With a number it dials;
                        // without one it offers editing instead.
                        if (entry.phone.isNotBlank()) {
                            TextButton(onClick = { onCall(entry) }) { Text("Ara") }
                        } else {
                            TextButton(onClick = { onEdit(entry) }) { Text("Düzenle") }
                        }
                    }
                }
            }
        }
    }
}

/*
 * Renders one category of a lazy list of emergency contacts. It picks the category at index,
 * gathers the contacts whose trimmed category equals it, and passes them to EmergencyCategoryCard
 * with the first contact's icon. Edit stores the tapped contact in editingContact; call opens the
 * dialer.
 */
package com.vallelio.yoneticim

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

@Composable
internal fun LazyItemScope.EmergencyCategoryItem(
    categories: List<String>,
    index: Int,
    contacts: SnapshotStateList<EmergencyContactRecord>,
    context: Context,
    editingContact: MutableState<EmergencyContactRecord?>
) {
    val category = categories[index]
    // Only the contact side is trimmed, so a category name with surrounding spaces matches no
    // contact.
    val categoryContacts = contacts.filter { it.category.trim() == category }
    // Keep at least one entry per category, even if every contact in it is blank
    val visibleContacts = categoryContacts.filter { it.name.isNotBlank() || it.phone.isNotBlank() }.ifEmpty { categoryContacts.take(1) }
    EmergencyCategoryCard(
        category,
        categoryContacts.firstOrNull()?.icon ?: "☎",
        visibleContacts,
        remember { { contact: EmergencyContactRecord -> editingContact.value = contact } },
        remember(context) {
            { contact: EmergencyContactRecord ->
                if (contact.phone.isNotBlank()) {
                    // ACTION_DIAL prefills the number in the dialer without placing the call.
                    context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:${contact.phone}")))
                }
            }
        }
    )
}

/*
 * Walks one expense through the expense screen. An empty amount is refused, and a filled form is
 * saved both to the in-memory list and to the repository. Tapping the saved expense reopens it for
 * editing, and deleting it after confirmation empties both. stored() reads the expenses back
 * through the repository after idling.
 */
package com.vallelio.yoneticim

import androidx.compose.runtime.mutableStateListOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class ExpenseScreenTest {
    private fun stored(d: ComposeDriver): List<ExpenseRecord>? {
        var saved: List<ExpenseRecord>? = null
        FirestoreRepository().loadExpenses({ saved = it }, { throw it })
        d.idle()
        return saved
    }

    @Test
    fun addsEditsAndDeletesAnExpense() {
        ComposeDriver.signIn()
        val expenses = mutableStateListOf<ExpenseRecord>()
        val d = ComposeDriver.compose { ExpenseScreen(expenses) {} }
        d.click("Gideri Kaydet")
        assertTrue(d.has("Geçerli bir tutar girin."))
        assertTrue(expenses.isEmpty())

        d.click("Asansör"); d.type("Tutar", "300"); d.click("Nakit"); d.type("Açıklama", "Bakım ücreti")
        d.click("Gideri Kaydet")
        val added = expenses.single()
        // The chosen category, amount, payment type and description all reach the saved record.
        assertEquals(listOf("Asansör", 300.0, "Nakit", "Bakım ücreti"), listOf(added.category, added.amount, added.paymentType, added.description))
        assertEquals(listOf(added), stored(d))
        assertTrue(d.has("Son Giderler"))

        // Tapping the expense by its description text opens it for editing.
        d.click("Bakım ücreti")
        d.type("Tutar", "350")
        d.click("Değişiklikleri Kaydet")
        // Editing keeps the same record and only changes the amount, both in the repository and in
        // the list.
        assertEquals(listOf(added.copy(amount = 350.0)), stored(d))
        assertEquals(listOf(added.copy(amount = 350.0)), expenses.toList())

        d.click("Sil")
        // The second Sil match is the confirmation dialog's button; only after it is the expense
        // removed.
        d.click("Sil", 1)
        assertTrue(expenses.isEmpty())
        assertEquals(emptyList<ExpenseRecord>(), stored(d))
    }
}

/*
 * Tests the income screen and the home balance tile. The first test refuses a non-numeric amount,
 * then saves, edits and deletes one income. It checks both the in-memory list handed to the screen
 * and the repository. The second test enters an income and an expense through the full app and
 * reads the cash and bank totals from the home tile.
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
class IncomeScreenTest {
    private fun stored(d: ComposeDriver): List<IncomeRecord>? {
        var saved: List<IncomeRecord>? = null
        FirestoreRepository().loadIncomes({ saved = it }, { throw it })
        d.idle()
        return saved
    }

    @Test
    fun addsEditsAndDeletesAnIncome() {
        ComposeDriver.signIn()
        // Lives only in the in-memory list and is never stored, so the repository later holds just
        // the added income.
        val old = IncomeRecord(category = "Faiz", amount = 5.0, day = "1", month = "Ocak", year = "2020", paymentType = "Banka", description = "Eski")
        val incomes = mutableStateListOf(old)
        val d = ComposeDriver.compose { IncomeScreen(incomes) {} }
        d.type("Tutar", "abc")
        d.click("Geliri Kaydet")
        assertTrue(d.has("Geçerli bir tutar girin."))
        assertEquals(listOf(old), incomes.toList())

        d.click("Kira"); d.type("Tutar", "1250,5"); d.click("Nakit"); d.type("Açıklama", "Mart kirası")
        d.click("Geliri Kaydet")
        // The new income is appended after old, at index 1.
        val added = incomes[1]
        assertEquals(listOf("Kira", 1250.5, "Nakit", "Mart kirası"), listOf(added.category, added.amount, added.paymentType, added.description))
        assertEquals(listOf(added), stored(d))
        // Newest first under "Son Gelirler"
        val texts = d.texts()
        assertTrue(texts.indexOf("Son Gelirler") < texts.indexOf("Mart kirası") && texts.indexOf("Mart kirası") < texts.indexOf("Eski"))

        // The first Düzenle belongs to the newest income, which is listed first.
        d.click("Düzenle")
        d.type("Tutar", "900")
        d.click("Değişiklikleri Kaydet")
        assertEquals(listOf(added.copy(amount = 900.0)), stored(d))
        assertEquals(900.0, incomes[1].amount, 0.0)

        d.click("Sil")
        // The third Sil match confirms the delete; afterwards only the unstored old income
        // remains.
        d.click("Sil", 2)
        assertEquals(listOf(old), incomes.toList())
        assertEquals(emptyList<IncomeRecord>(), stored(d))
        assertTrue(d.has("Gelir silindi ✓"))
    }

    @Test
    fun homeCashAndBankTileFollowsTheLists() {
        ComposeDriver.signIn()
        val d = ComposeDriver.compose { YoneticimApp(userEmail = "a@b.com", onLogout = {}) }
        d.click("Gelir Ekle"); d.type("Tutar", "150"); d.click("Nakit"); d.click("Geliri Kaydet"); d.click("‹ Geri")
        d.click("Gider Ekle"); d.type("Tutar", "40"); d.click("Gideri Kaydet"); d.click("‹ Geri")
        // Income 150 goes to cash; the expense, saved without picking a payment type, is counted
        // under bank as -40.
        assertTrue(d.has("Nakit ₺150,00   Banka ₺-40,00"))
    }
}

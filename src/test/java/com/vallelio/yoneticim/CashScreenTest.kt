/*
 * Seeds opening balances, one cash income and one bank expense through FirestoreRepository, then
 * checks CashScreen's three balances, two balance corrections and the correction history.
 * CashScreen is given empty lists yet shows the seeded amounts, so its balances come from what the
 * repository stored. The seeding must follow signIn so it lands under this test's user.
 */
package com.vallelio.yoneticim

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class CashScreenTest {
    /**
     * Takes the text right after a label in texts() order, so each amount must be the next text
     * node after its label.
     */
    private fun amount(d: ComposeDriver, label: String) = d.texts().let { it[it.indexOf(label) + 1] }

    private fun correct(d: ComposeDriver, account: String, realBalance: String, reason: String) {
        d.click("Bakiye Düzelt")
        d.click(account)
        d.type("Gerçek bakiye (TL)", realBalance)
        d.type("Açıklama (isteğe bağlı)", reason)
        d.click("Kaydet")
    }

    @Test
    fun balancesAddOpeningsMovementsAndCorrectionsKeptInHistory() {
        ComposeDriver.signIn()
        val repository = FirestoreRepository()
        val income = IncomeRecord(category = "Aidat", amount = 300.0, day = "1", month = "Mart", year = "2025", paymentType = "Nakit", description = "")
        repository.saveOpeningBalances(1000.0, 500.0, {}, { throw it })
        repository.saveIncome(income, {}, { throw it })
        repository.saveExpense(ExpenseRecord(category = "Su", amount = 50.0, day = "2", month = "Mart", year = "2025", paymentType = "Banka", description = ""), {}, { throw it })
        val d = ComposeDriver.compose { CashScreen(emptyList(), emptyList()) {} }
        assertTrue(d.has("Güncel Kasa"))
        // Nakit is 1000 opening plus 300 cash income = 1300; Banka is 500 opening minus the 50
        // bank expense = 450; the total is 1750.
        assertEquals(listOf("1300 TL", "450 TL", "1750 TL"), listOf("Nakit", "Banka", "Toplam").map { amount(d, it) })

        correct(d, "Nakit", "12a", "")
        assertTrue(d.has("Geçerli bir tutar girin."))
        // The rejected "12a" leaves the dialog open, so the fields are retyped and saved without
        // reopening it.
        d.type("Gerçek bakiye (TL)", "1250")
        d.type("Açıklama (isteğe bağlı)", "Sayım farkı")
        d.click("Kaydet")
        correct(d, "Banka", "400", "Banka masrafı")
        assertTrue(d.has("Bakiye düzeltmesi kaydedildi. ✓"))
        // After the corrections Nakit is 1250 and Banka is 400, for a total of 1650.
        assertEquals(listOf("1250 TL", "400 TL", "1650 TL"), listOf("Nakit", "Banka", "Toplam").map { amount(d, it) })
        var incomes: List<IncomeRecord>? = null
        // This callback runs during the idle inside the next click, which is why the check on
        // incomes comes after that click. The list holds only the seeded income, so corrections
        // are not saved as incomes.
        repository.loadIncomes({ incomes = it }, { throw it })

        d.click("Düzeltme Geçmişi")
        assertEquals(listOf(income), incomes)
        // The history is newest first with four texts per entry, so the later Banka correction
        // comes before the Nakit one.
        val history = d.texts().dropWhile { !it.startsWith("Banka • ") }.take(8)
        assertTrue(history[0].matches(Regex("Banka • \\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d")))
        // 450 to 400 gives a difference of -50.
        assertEquals(listOf("450 TL → 400 TL", "Fark: -50 TL", "Sebep: Banka masrafı"), history.subList(1, 4))
        assertTrue(history[4].startsWith("Nakit • "))
        assertEquals(listOf("1300 TL → 1250 TL", "Fark: -50 TL", "Sebep: Sayım farkı"), history.subList(5, 8))
    }
}

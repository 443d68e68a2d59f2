/*
 * Drives DebtsScreen over state lists that the screen itself updates, then compares them with what
 * FirestoreRepository stores. One test covers validation, adding, editing, paying and deleting.
 * The other checks that paying a debt while its edit form is open does not undo the payment when
 * the form is saved.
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
class DebtsScreenTest {
    @Test
    fun addsEditsPaysAndDeletesDebts() {
        ComposeDriver.signIn()
        val debts = mutableStateListOf<DebtRecord>()
        val expenses = mutableStateListOf<ExpenseRecord>()
        // The lists are snapshot state, so the screen recomposes when they change and the test can
        // read them directly.
        val d = ComposeDriver.compose { DebtsScreen(debts, expenses) {} }
        val repository = FirestoreRepository()
        var storedDebts: List<DebtRecord>? = null
        var storedExpenses: List<ExpenseRecord>? = null
        // Both loads only queue callbacks. The stored values stay null until d.idle runs those
        // callbacks.
        fun load() { repository.loadDebts({ storedDebts = it }, { throw it }); repository.loadExpenses({ storedExpenses = it }, { throw it }); d.idle() }

        d.click("+ Borç Ekle")
        d.type("Tutar", "100")
        d.click("Borcu Kaydet")
        assertTrue(d.has("Borç adını yazın."))
        d.type("Borç adı", "Asansör bakımı"); d.type("Tutar", "0")
        // The amount 0 fails even with a title, so no debt is added by either attempt.
        d.click("Borcu Kaydet")
        assertTrue(d.has("Geçerli bir tutar girin."))
        assertTrue(debts.isEmpty())

        // The title typed before the failed save is still in the form, so only the category,
        // amount and note are set here.
        d.click("Bakım"); d.type("Tutar", "1500"); d.type("Açıklama", "Mart")
        d.click("Borcu Kaydet")
        val debt = debts.single()
        assertEquals(listOf("Asansör bakımı", "Bakım", 1500.0, "Mart", false), listOf(debt.title, debt.category, debt.amount, debt.note, debt.isPaid))
        assertTrue(d.has("Açık Borçlar") && d.has("Toplam Borç") && d.has("1 açık borç"))

        d.click("Düzenle"); d.type("Tutar", "1750"); d.click("Değişiklikleri Kaydet")
        load()
        // Editing keeps the debt's id and every other field, and changes only the amount.
        assertEquals(listOf(debt.copy(amount = 1750.0)), storedDebts)

        // The row's "Öde" opens a dialog where a payment type is chosen, and index 1 is that
        // dialog's own "Öde".
        d.click("Öde"); d.click("Nakit"); d.click("Öde", 1)
        load()
        val expense = expenses.single()
        // The payment becomes an expense with the debt's category and amount, the chosen payment
        // type, and the debt's title as its description.
        assertEquals(listOf("Bakım", 1750.0, "Nakit", "Asansör bakımı"), listOf(expense.category, expense.amount, expense.paymentType, expense.description))
        assertEquals(listOf(expense), storedExpenses)
        // The paid debt stays stored with isPaid set, and it is no longer listed as open.
        assertEquals(listOf(debt.copy(amount = 1750.0, isPaid = true)), storedDebts)
        assertTrue(d.has("Henüz borç yok"))

        d.click("+ Borç Ekle"); d.type("Borç adı", "Su"); d.type("Tutar", "80"); d.click("Borcu Kaydet")
        d.click("Sil"); d.click("Sil", 1)
        load()
        // Deleting removes the new debt outright, so only the paid debt is left.
        assertEquals(listOf(debt.copy(amount = 1750.0, isPaid = true)), storedDebts)
        assertEquals(1, debts.size)
    }

    @Test
    fun debtPaidWhileOpenInTheFormStaysPaidWhenTheFormIsSaved() {
        ComposeDriver.signIn()
        val debts = mutableStateListOf<DebtRecord>()
        val d = ComposeDriver.compose { DebtsScreen(debts, mutableStateListOf()) {} }
        d.click("+ Borç Ekle"); d.type("Borç adı", "Su"); d.type("Tutar", "80"); d.click("Borcu Kaydet")

        // Here "Öde" is clicked while the edit form for the same debt is open.
        d.click("Düzenle"); d.click("Öde"); d.click("Öde", 1)
        d.type("Açıklama", "Nisan"); d.click("Değişiklikleri Kaydet")
        var stored: List<DebtRecord>? = null
        FirestoreRepository().loadDebts({ stored = it }, { throw it }); d.idle()
        // Saving the form afterwards keeps isPaid true both in storage and in the state list.
        assertEquals(listOf(true), stored?.map { it.isPaid })
        assertEquals(listOf(true), debts.map { it.isPaid })
        assertTrue(d.has("Henüz borç yok"))
    }
}

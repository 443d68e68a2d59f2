/*
 * Tests the receivables screen over seeded data: one apartment with an unpaid and a paid due, plus
 * a manual rent receivable. The UI tests list, search, add, collect, cancel and delete
 * receivables, and check the incomes list and the stored records. The last test calls the
 * repository's collection, cancel and delete methods directly. It checks that double posting,
 * stale originals, excess totals, wrong links and deleting collected records are refused with
 * specific messages.
 */
package com.vallelio.yoneticim

import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class ReceivablesScreenTest {
    private val repository = FirestoreRepository()
    private val incomes = mutableStateListOf<IncomeRecord>()
    /**
     * A 300 rent receivable with nothing collected, used by both the seed and the transaction
     * test.
     */
    private val rent = ManualReceivableRecord(
        id = "r1", sourceType = "Firma", sourceName = "Kafe Ltd", category = "Kira", amount = 300.0,
        day = "1", month = "Ocak", year = "2025"
    )

    @Before
    fun seed() {
        ComposeDriver.signIn()
        // Apartment a1 (block A, number 5) has an unpaid Mart due and a Nisan due paid 500, so
        // only Mart should be open.
        repository.saveApartment(ApartmentRecord("a1", "A", "5", "2", "Daire", "Ali", "", "", "", "Dolu"), {}, {})
        repository.saveDues(
            listOf(DueRecord("a1", "Mart", "2025", 500.0, "15", ""), DueRecord("a1", "Nisan", "2025", 500.0, "15", "", 500.0)), {}, {}
        )
        repository.saveManualReceivable(rent, {}, {})
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun stored(): List<ManualReceivableRecord> {
        var result = emptyList<ManualReceivableRecord>()
        repository.loadManualReceivables({ result = it }, {})
        idle()
        return result
    }

    /**
     * Lets 500 ms pass after composing so the loaded receivables are on screen before assertions.
     */
    private fun screen() = ComposeDriver.compose { ReceivablesScreen(incomes, onBack = {}) }.apply { idle(500) }

    /**
     * Uses the first Tahsilat Ekle; the later assertions on r1 and the Kira income show it is the
     * rent record.
     */
    private fun collect(d: ComposeDriver, amount: String) {
        d.click("Tahsilat Ekle")
        d.type("Tahsil edilen tutar", amount)
        d.click("Kaydet")
    }

    @Test
    fun listShowsUnpaidDuesAndManualReceivablesAndSearchFilters() {
        val d = screen()
        assertTrue(d.has("A Blok · Daire 5") && d.has("Aidat • Mart 2025") && d.has("Kafe Ltd"))
        // The fully paid Nisan due is not listed as a receivable.
        assertFalse(d.has("Nisan 2025"))
        // Search ignores case: "kafe" matches Kafe Ltd and hides the due.
        d.type("Alacak ara", "kafe")
        assertTrue(d.has("Kafe Ltd"))
        assertFalse(d.has("Aidat • Mart 2025"))
        // The search field is now found by its current text, "kafe"; a term matching nothing shows
        // the empty-search message.
        d.type("kafe", "yok")
        assertTrue(d.has("Aramanızla eşleşen alacak bulunamadı."))
    }

    @Test
    fun emptyListShowsEmptyText() {
        // Signing in again before the screen is built leaves it with no receivables, as the empty
        // text shows.
        ComposeDriver.signIn()
        assertTrue(screen().has("Açık alacak yok"))
    }

    @Test
    fun addsManualReceivable() {
        val d = screen()
        d.type("Kaynak Adı", "Ayşe Yılmaz")
        d.type("Tutar", "120,5")
        d.type("Açıklama", "Anahtar")
        d.click("Alacak Ekle")
        assertTrue(d.has("Alacak eklendi ✓") && d.has("Ayşe Yılmaz"))
        val added = stored().single { it.sourceName == "Ayşe Yılmaz" }
        // With nothing picked, the source type is Kişi and the category Diğer; 120,5 is read as
        // 120.5.
        assertEquals(listOf("Kişi", "Diğer", "Anahtar"), listOf(added.sourceType, added.category, added.note))
        assertEquals(120.5, added.amount, 0.0)
    }

    @Test
    fun collectionAddsIncomeAndRefusesEmptyOrExcessAmounts() {
        val d = screen()
        collect(d, "")
        assertTrue(d.has("Geçerli bir tahsilat tutarı girin."))
        // 300.01 exceeds the 300 still owed and is refused, and the message quotes the remaining
        // amount.
        d.type("Tahsil edilen tutar", "300,01")
        d.click("Kaydet")
        assertTrue(d.has("kalan alacaktan (300.0 TL) fazla olamaz"))
        d.type("Tahsil edilen tutar", "100")
        d.click("Kaydet")
        assertTrue(d.has("Tahsilat kaydedildi"))
        assertTrue(d.has("Kalan: 200.0 TL"))
        val income = incomes.single()
        // The income takes the receivable's Kira category and links back through manual_r1_ plus
        // its own id.
        assertEquals(listOf(100.0, "Kira", "manual_r1_${income.id}"), listOf(income.amount, income.category, income.relatedPaymentId))
        assertEquals(100.0, stored().single().paidAmount, 0.0)
    }

    @Test
    fun historyListsCollectionAndCancelRemovesIncome() {
        val d = screen()
        // Collects the full 300, so cancelling it must restore the whole amount.
        collect(d, "300")
        d.click("Geçmiş")
        assertTrue(d.has("Tahsilat Geçmişi") && d.has("300.0 TL •"))
        d.click("Tahsilatı İptal Et")
        assertTrue(d.has("Tahsilat iptal edildi"))
        assertTrue(incomes.isEmpty())
        // Cancelling removes the income and resets paidAmount to 0.
        assertEquals(0.0, stored().single().paidAmount, 0.0)
    }

    @Test
    fun selectedReceivablesAreDeleted() {
        val d = screen()
        // Selecting the first two unlabeled controls marks both receivables, so the delete button
        // counts 2 and both disappear.
        d.clickUnlabeled(0)
        d.clickUnlabeled(1)
        d.click("Seçilen Alacakları Sil (2)")
        d.click("Sil", index = 1) // the dialog's; the first is the card's
        assertTrue(d.has("Seçilen alacaklar silindi ✓"))
        assertFalse(d.has("Kafe Ltd") || d.has("Aidat • Mart 2025"))
        assertTrue(stored().isEmpty())
    }

    @Test
    fun transactionsRefuseDoublePostingStaleDataPartialCancelAndPaidDeletes() {
        // Failures are collected here; successful calls add nothing, so errors lists only the
        // refusals, in call order.
        val errors = mutableListOf<String?>()
        val fail: (Exception) -> Unit = { errors += it.message }
        fun income(amount: Double, id: String) =
            IncomeRecord(id = id, category = "Kira", amount = amount, day = "1", month = "Ocak", year = "2025",
                paymentType = "Nakit", description = "", relatedPaymentId = "manual_r1_$id")
        val first = income(100.0, "i1")
        val second = income(50.0, "i4")
        // Runs in order with idle() after each call, so each sees the state the one before left.
        // The first collection moves paid from 0 to 100. Reusing income i1 is refused, and the
        // stale original (paid 0) is refused. A 400 total over 300 is refused as invalid, although
        // its original is also stale. The second collection moves paid from 100 to 150, and
        // cancelling it against 150 is refused. r2 does not match the income's manual_r1 link, and
        // the collected record is not deleted.
        listOf<((Exception) -> Unit) -> Unit>(
            { repository.saveManualCollectionBundle(rent, rent.copy(paidAmount = 100.0), first, {}, it) },
            // The same income again, a stale original, a paid total over the amount.
            { repository.saveManualCollectionBundle(rent.copy(paidAmount = 100.0), rent.copy(paidAmount = 200.0), first, {}, it) },
            { repository.saveManualCollectionBundle(rent, rent.copy(paidAmount = 50.0), income(50.0, "i2"), {}, it) },
            { repository.saveManualCollectionBundle(rent, rent.copy(paidAmount = 400.0), income(400.0, "i3"), {}, it) },
            { repository.saveManualCollectionBundle(rent.copy(paidAmount = 100.0), rent.copy(paidAmount = 150.0), second, {}, it) },
            // Only a full reversal of a linked income is allowed; collected records are not deleted.
            { repository.cancelManualCollectionBundle("r1", 150.0, second, {}, it) },
            { repository.cancelManualCollectionBundle("r2", 150.0, second, {}, it) },
            { repository.deleteSelectedReceivables(emptyList(), listOf(rent.copy(paidAmount = 150.0)), {}, it) }
        ).forEach { it(fail); idle() }
        assertEquals(
            listOf(
                "Bu tahsilat daha önce kaydedilmiş.", "Alacak kaydı değişmiş. Tekrar deneyin.", "Tahsilat tutarı geçersiz.",
                "Alacak kaydı değişmiş. Tahsilatı iptal edin.", "Tahsilat bağlantısı geçersiz.", "Tahsilatı olan kayıtlar silinemez."
            ),
            errors
        )
        // Only the two accepted collections remain: 100 + 50 = 150.
        assertEquals(150.0, stored().single().paidAmount, 0.0)
    }
}

/*
 * Drives the dues status screen against the repository and uses stored() to check what each action
 * saved. Each test starts with two seeded apartments. The tests cover paying a due, switching the
 * shown year, cancelling a payment, bulk-editing and bulk-deleting dues, and WhatsApp and phone
 * reminders to debtors. The shared incomes list is handed to the screen, so incomes it adds or
 * removes can be asserted directly. A final test calls the due-date, month-status, message and
 * WhatsApp-number helpers with fixed inputs.
 */
package com.vallelio.yoneticim

import android.content.Intent
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class DuesStatusScreenTest {
    private val repository = FirestoreRepository()
    private val incomes = mutableStateListOf<IncomeRecord>()
    /**
     * Taken from the real clock, so the seeded dues and the year labels the tests look for follow
     * the day the suite runs.
     */
    private val year = LocalDate.now().year.toString()
    /**
     * Calendar order matters: rules() passes this list to isDueReached, and a month name not in
     * it, such as "Mars", is never reached.
     */
    private val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")

    // January's due, due on the 1st, has always been reached in the current year.
    private fun due(apartment: String, paid: Double = 0.0) = DueRecord(apartment, "Ocak", year, 500.0, "1", "", paid)

    @Before
    fun seed() {
        ComposeDriver.signIn()
        repository.saveApartments(listOf(
            ApartmentRecord("a1", "A", "1", "", "Daire", "Ayşe Kaya", "0532 123 45 67", "", "", ""),
            ApartmentRecord("a2", "A", "2", "", "Daire", "Ali Can", "", "", "", "")
        ), {}, { throw it })
        // Runs pending main-looper work so the save's callbacks finish before any test starts; the
        // throwing error callback makes a failed seed fail the test.
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Both loads fill the locals from their callbacks, and idle() lets those callbacks run first;
     * without it the empty defaults would be returned.
     */
    private fun stored(): Pair<List<DueRecord>, List<DuePaymentRecord>> {
        var dues = emptyList<DueRecord>()
        var payments = emptyList<DuePaymentRecord>()
        repository.loadDues({ dues = it }, { throw it })
        repository.loadDuePayments({ payments = it }, { throw it })
        idle()
        return dues to payments
    }

    private fun screen() = ComposeDriver.compose { DuesStatusScreen(incomes, onBack = {}) }

    @Test
    fun payingAMonthSavesPaymentDueAndIncome() {
        repository.saveDues(listOf(due("a1")), {}, { throw it })
        idle()
        val d = screen()
        // One unpaid Ocak due of 500, dated the 1st, has passed its due date, so there is one
        // debtor owing 500 TL.
        assertTrue(d.has("Borçlulara Hatırlat (1)") && d.has("Vadesi gelmiş toplam aidat borcu: 500 TL"))
        d.click("Aidat Listesini Aç")
        // No due is seeded for cell 2, so the screen reports none was created for Şubat; cell 1
        // then opens the seeded Ocak due.
        d.click("2")
        assertTrue(d.has("Şubat $year için aidat oluşturulmamış."))
        d.click("1")
        d.click("Ödeme Yap")
        d.type("Ödeme Tutarı", "500")
        d.click("Nakit")
        d.type("Açıklama", "elden")
        d.click("Kaydet")
        assertTrue(d.has("Ödeme kaydedildi ve gelire eklendi ✓") && d.has("elden"))
        // Paying the full 500 sets the due's paidAmount to 500 and stores one Nakit payment. It
        // also adds an income whose relatedPaymentId is that payment's id.
        val (dues, payments) = stored()
        assertEquals(500.0, dues.single().paidAmount, 0.0)
        assertEquals(listOf(500.0 to "Nakit"), payments.map { it.amount to it.paymentType })
        assertEquals(payments.single().id, incomes.single().relatedPaymentId)
        d.click("‹ Geri")
        assertTrue(d.has("Borçlu Daire Yok"))
    }

    @Test
    fun pickingAYearShowsThatYearsDues() {
        val lastYear = (year.toInt() - 1).toString()
        repository.saveDues(listOf(due("a1").copy(year = lastYear)), {}, { throw it })
        idle()
        val d = screen()
        assertTrue(d.has("Borçlu Daire Yok"))
        d.click(year)
        d.click(lastYear)
        assertTrue(d.has("Borçlulara Hatırlat (1)"))
    }

    @Test
    fun cancellingAPaymentMovesItAndRemovesItsIncome() {
        // Seeds an already-paid due with its payment and the linked income ("p1"). The income is
        // also added to incomes, since the screen reads incomes from that list.
        val payment = DuePaymentRecord("p1", "a1", "Ocak", year, 500.0, "2", "Ocak", year, "Banka")
        val income = IncomeRecord("payment_p1", "Aidat", 500.0, "2", "Ocak", year, "Banka", "", "p1")
        repository.saveDues(listOf(due("a1", 500.0)), {}, { throw it })
        repository.savePaymentBundle(payment, due("a1", 500.0), income, {}, { throw it })
        idle()
        incomes.add(income)
        val d = screen()
        d.click("Aidat Listesini Aç")
        d.click("1")
        d.click("Ödeme Yap")
        assertFalse(d.has("İptal Edilenler"))
        d.click("İptal Et")
        // Cancelling keeps the payment record but marks it cancelled, resets the due's paidAmount
        // to 0 and drops the linked income from the list.
        assertTrue(d.has("Ödeme iptal edildi ve gelirden düşüldü ✓") && d.has("İptal Edilenler") && d.has("Henüz ödeme kaydı yok."))
        val (dues, payments) = stored()
        assertEquals(0.0, dues.single().paidAmount, 0.0)
        assertTrue(payments.single().isCancelled)
        assertTrue(incomes.isEmpty())
    }

    @Test
    fun managingChangesAndDeletesOnlyDuesWithoutPayments() {
        // a1 has 200 paid and is protected; only a2's due, with nothing paid, is edited to 650 and
        // then deleted, leaving amounts {500, 650} and then only a1.
        repository.saveDues(listOf(due("a1", 200.0), due("a2")), {}, { throw it })
        idle()
        val d = screen()
        d.click("Aidatları Yönet")
        assertTrue(d.has("İşleme uygun: 1 · Ödeme geçmişi nedeniyle korunan: 1"))
        d.type("Yeni aidat tutarı (TL)", "650")
        d.click("Toplu Düzenle (1)")
        d.click("Onayla")
        assertTrue(d.has("1 aidat güncellendi. 1 korundu."))
        assertEquals(setOf(500.0, 650.0), stored().first.map { it.amount }.toSet())
        d.click("Toplu Sil (1)")
        d.click("Onayla")
        assertTrue(d.has("1 aidat silindi. 1 korundu."))
        assertEquals(listOf("a1"), stored().first.map { it.apartmentId })
    }

    @Test
    fun debtorsGetAWhatsAppReminderAndACall() {
        repository.saveDues(listOf(due("a1"), due("a2")), {}, { throw it })
        idle()
        val d = screen()
        d.click("Borçlulara Hatırlat (2)")
        assertTrue(d.has("$year Aidat Borçları") && d.has("Telefon bilgisi yok. Daire bilgilerinden telefon ekleyin."))
        d.click("WhatsApp")
        // Ayşe Kaya's 0532 123 45 67 becomes 905321234567 in the wa.me link, and the text is the
        // full Ocak reminder; Ali Can has no phone and gets the hint instead.
        val reminder = shadowOf(d.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, reminder.action)
        assertTrue(reminder.dataString!!.startsWith("https://wa.me/905321234567?text="))
        assertEquals(
            "Merhaba Ayşe Kaya, A Blok • Daire 1 için Ocak $year dönemine ait toplam 500 TL aidat borcu görünmektedir. " +
                "Ödeme yaptıysanız lütfen bu mesajı dikkate almayınız. Teşekkür ederiz.",
            reminder.data!!.getQueryParameter("text")
        )
        d.click("Ara")
        // The dial URI keeps the leading 0 and only drops the spaces.
        assertEquals("tel:05321234567", shadowOf(d.activity).nextStartedActivity.dataString)
    }

    @Test
    fun rules() {
        // Fixed date 15 March 2025: the same day counts as reached and the 16th does not. Şubat 31
        // also counts as reached. An unknown month name or a non-numeric year is never reached.
        val today = LocalDate.of(2025, 3, 15)
        fun reached(month: String, day: String, year: String = "2025") = isDueReached(DueRecord("a", month, year, 1.0, day, ""), months, today)
        assertEquals(listOf(true, false, true, false, false), listOf(reached("Mart", "15"), reached("Mart", "16"), reached("Şubat", "31"), reached("Mars", "1"), reached("Ocak", "1", "x")))

        // Paid 600 of 500 is PAID, 200 is PARTIAL, 0 is UNPAID, and no due at all is NONE.
        assertEquals(
            listOf(AidatMonthStatus.PAID, AidatMonthStatus.PARTIAL, AidatMonthStatus.UNPAID, AidatMonthStatus.NONE),
            listOf(aidatMonthStatus(due("a", 600.0)), aidatMonthStatus(due("a", 200.0)), aidatMonthStatus(due("a")), aidatMonthStatus(null))
        )

        // With "Daire sakini" as the name, the greeting leaves the name out. Two months are joined
        // by a comma under the plural wording, and 1234.5 is written 1.234,5.
        assertEquals(
            "Merhaba, A Blok • Daire 1 için Ocak, Şubat 2025 dönemlerine ait toplam 1.234,5 TL aidat borcu görünmektedir. " +
                "Ödeme yaptıysanız lütfen bu mesajı dikkate almayınız. Teşekkür ederiz.",
            buildReminderMessage("Daire sakini", "A Blok • Daire 1", listOf("Ocak", "Şubat"), "2025", 1234.5)
        )

        val context = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // Each call takes the next started activity, so every phone is checked on its own; the
        // path without its leading slash is the number the wa.me link received.
        fun waNumber(phone: String): String? {
            openWhatsAppReminder(context, phone, "m")
            return shadowOf(context).nextStartedActivity?.data?.path?.removePrefix("/")
        }
        // Leading 0, no prefix, +90 and 0090 forms all come out as 905321234567, while "yok", with
        // no digits, starts nothing and yields null.
        assertEquals(listOf("905321234567", "905321234567", "905321234567", "905321234567"),
            listOf("0532 123 45 67", "532 123 45 67", "+90 532 123 45 67", "0090 532 123 45 67").map(::waNumber))
        assertNull(waNumber("yok"))
    }
}

/*
 * Feeds fixed income and expense lists to the financial summary screen and reads totals from the
 * text shown beside each label. The tests check period filtering and the cash and bank balances.
 * They also check opening balances saved through the repository, the PDF saved in Downloads, and
 * the PDF shared through the file provider. pdfText decodes the PDF bytes so that expected phrases
 * can be searched in them.
 */
package com.vallelio.yoneticim

import android.content.Intent
import android.net.Uri
import android.os.Environment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class FinancialSummaryScreenTest {
    private val months = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")
    private val now = LocalDate.now()
    private val month = months[now.monthValue - 1]
    private val year = now.year.toString()
    /**
     * 100 Aidat in cash this month, 40 Kira by bank in the next month of the list (Ocak when run
     * in December), and 7 Bağış in cash last year.
     */
    private val incomes = listOf(
        IncomeRecord(category = "Aidat", amount = 100.0, day = "5", month = month, year = year, paymentType = "Nakit", description = ""),
        IncomeRecord(category = "Kira", amount = 40.0, day = "1", month = months[now.monthValue % 12], year = year, paymentType = "Banka", description = ""),
        IncomeRecord(category = "Bağış", amount = 7.0, day = "1", month = month, year = (now.year - 1).toString(), paymentType = "Nakit", description = "")
    )
    /**
     * The description mentions Şubat, but the record is dated this month.
     */
    private val expenses = listOf(ExpenseRecord(category = "Elektrik", amount = 30.0, day = "20", month = month, year = year, paymentType = "Nakit", description = "Şubat faturası"))

    /**
     * Returns the text shown right after a label, e.g. "100 TL" after "Gelir".
     */
    private fun amount(d: ComposeDriver, label: String) = d.texts().let { it[it.indexOf(label) + 1] }

    private fun screen(): ComposeDriver {
        ComposeDriver.signIn()
        return ComposeDriver.compose { FinancialSummaryScreen(incomes, expenses) {} }
    }

    /**
     * Decodes as ISO-8859-9 so Turkish letters compare as written, and requires the %PDF- header.
     */
    private fun pdfText(bytes: ByteArray) = String(bytes, charset("ISO-8859-9")).also { assertTrue(it.startsWith("%PDF-")) }

    @Test
    fun periodFiltersTotalsAndMovementsNewestFirst() {
        val d = screen()
        // Monthly view: income 100 and expense 30. Cash 77 is 100 + 7 − 30 and bank is 40, so the
        // balance tiles count every record whatever the period, while the totals do not.
        assertEquals(listOf("100 TL", "30 TL", "77 TL", "40 TL"), listOf("Gelir", "Gider", "Nakit", "Banka").map { amount(d, it) })
        // Only this month's two movements are listed, the day-20 expense before the day-5 income.
        assertEquals(listOf("20 $month $year • Nakit", "5 $month $year • Nakit"), d.texts().filter { " • " in it })
        d.click("Yıllık")
        // Yearly adds this year's 40 Kira: 140.
        assertEquals(listOf("140 TL", "30 TL"), listOf("Gelir", "Gider").map { amount(d, it) })
        d.click("Tümü")
        // All periods add last year's 7 Bağış: 147, over 4 records (3 incomes and 1 expense).
        assertEquals(listOf("147 TL", "30 TL", "77 TL"), listOf("Gelir", "Gider", "Nakit").map { amount(d, it) })
        assertTrue(d.has("4 kayıt"))
    }

    @Test
    fun openingBalancesAreSavedAndCounted() {
        val d = screen()
        d.click("Başlangıç Bakiyesi")
        d.type("Nakit TL", "-5")
        d.click("Kaydet")
        assertTrue(d.has("Geçerli bir başlangıç bakiyesi girin."))
        d.type("Nakit TL", "100")
        // A comma decimal is accepted: 200,5 is stored as 200.5.
        d.type("Banka TL", "200,5")
        d.click("Kaydet")
        assertTrue(d.has("Başlangıç bakiyesi kaydedildi."))
        // Opening balances add to the tiles: cash 77 + 100 = 177, and bank 40 + 200.5 is shown as
        // 240 TL.
        assertEquals(listOf("177 TL", "240 TL"), listOf("Nakit", "Banka").map { amount(d, it) })
        var stored: Pair<Double, Double>? = null
        FirestoreRepository().loadOpeningBalances({ cash, bank -> stored = cash to bank }, { throw it })
        d.idle()
        assertEquals(100.0 to 200.5, stored)
    }

    @Test
    fun pdfIsSavedInDownloadsWithThePeriodAndAmounts() {
        val d = screen()
        d.click("PDF Kaydet")
        // The success message ends with the saved file's path after ": ".
        val path = d.texts().single { it.startsWith("PDF İndirilenler klasörüne kaydedildi: ") }.substringAfter(": ")
        val file = File(path)
        assertEquals(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Apartman_Yoneticim_Mali_Rapor_$year.pdf"), file)
        val text = pdfText(file.readBytes())
        // The monthly PDF lists 100 income, 30 expense and a 70 net balance, and leaves out the
        // next-month Kira.
        listOf("(Dönem: $month $year)", "Aidat  Nakit)", "(100 TL)", "Elektrik  Nakit  Şubat faturası)", "(30 TL)", "(Net Bakiye)", "(70 TL)")
            .forEach { assertTrue(it, text.contains(it)) }
        assertFalse(text.contains("Kira"))
    }

    @Test
    fun shareSendsThePdfThroughTheFileProvider() {
        val d = screen()
        // Switches to all periods so the shared PDF includes every record.
        d.click("Tümü")
        d.click("Paylaş")
        // Sharing starts a chooser wrapping an application/pdf ACTION_SEND whose stream carries a
        // read grant.
        val chooser = shadowOf(d.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(listOf(Intent.ACTION_SEND, "application/pdf"), listOf(send.action, send.type))
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
        assertEquals("content://com.vallelio.yoneticim.fileprovider/reports/Apartman_Yoneticim_Mali_Rapor_$year.pdf", uri.toString())
        // Reading the content URI through the content resolver returns the all-period report with
        // its 147 total.
        val text = pdfText(d.activity.contentResolver.openInputStream(uri)!!.readBytes())
        listOf("(Dönem: Tüm Dönemler)", "Kira  Banka)", "(Toplam Gelir)", "(147 TL)").forEach { assertTrue(it, text.contains(it)) }
    }
}

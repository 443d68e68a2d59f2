/*
 * Checks that CreateDueScreen creates dues for the current month and year only for the flats
 * chosen, and that it leaves an existing due in place. Before each test, seed() signs in a new
 * user, saves three flats and one partly paid due for flat a1. dues() reads the stored dues back
 * after idling the looper.
 */
package com.vallelio.yoneticim

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class CreateDueScreenTest {
    private val repository get() = FirestoreRepository()
    private val year = LocalDate.now().year.toString()
    /**
     * The month name is found by monthValue - 1, so March gives "Mart", which matches the period
     * in the screen's messages.
     */
    private val month = listOf("Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık")[LocalDate.now().monthValue - 1]
    /**
     * Flats a1 to a3 are in block A, numbered 1 to 3, and their other fields are empty.
     */
    private val flats = (1..3).map { ApartmentRecord("a$it", "A", "$it", "", "Daire", "", "", "", "", "") }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun dues(): List<DueRecord> {
        var list = emptyList<DueRecord>()
        repository.loadDues({ list = it }, { throw it })
        idle()
        return list
    }

    @Before
    fun seed() {
        ComposeDriver.signIn()
        repository.saveApartments(flats, {}, { throw it })
        // Flat a1 already has a due for this period, with 100 of its 300 paid.
        repository.saveDues(listOf(DueRecord("a1", month, year, 300.0, "10", "", paidAmount = 100.0)), {}, { throw it })
        idle()
    }

    @Test
    fun createsOneDuePerChosenApartmentAndKeepsExistingOnes() {
        val d = ComposeDriver.compose { CreateDueScreen(onBack = {}) }
        d.type("Aidat Tutarı", "500")
        // The select-all toggle picks all three flats. Clicking Daire 3 then removes it, which
        // leaves a1 and a2.
        d.clickUnlabeled(0) // "Tüm bağımsız bölümler"
        d.click("A Blok • Daire 3")
        d.click("Aidatları Oluştur")
        // a1 already has a due, so only a2 gets a new one: 1 created and 1 already present.
        assertTrue(d.has("1 daire için $month $year aidatı oluşturuldu ✓ (1 dairede zaten vardı)"))
        // a1's due keeps its 300 amount and its 100 paid and is not replaced by 500.
        assertEquals(
            setOf(DueRecord("a1", month, year, 300.0, "10", "", 100.0), DueRecord("a2", month, year, 500.0, "15", "")),
            dues().toSet()
        )
    }

    @Test
    fun noApartmentOrNoValidAmountSavesNothing() {
        val d = ComposeDriver.compose { CreateDueScreen(onBack = {}) }
        d.type("Aidat Tutarı", "500")
        d.click("Aidatları Oluştur")
        assertTrue(d.has("En az bir daire seçin."))
        d.click("A Blok • Daire 2")
        d.type("Aidat Tutarı", "0")
        d.click("Aidatları Oluştur")
        assertTrue(d.has("Geçerli bir tutar girin."))
        // Only the seeded due is stored.
        assertEquals(1, dues().size)
    }
}

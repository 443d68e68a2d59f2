/*
 * Drives ApartmentScreen through ComposeDriver by its visible labels, then checks both the
 * messages on screen and the records read back with FirestoreRepository. Each test signs in a new
 * user first, so stored() sees only what that test saved; the second test relies on this when it
 * expects an empty list.
 */
package com.vallelio.yoneticim

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The tall screen lets the long form and the list lay out at once, so their nodes are in the
 * semantics tree the driver searches.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class ApartmentScreenTest {
    /**
     * loadApartments answers through a callback, so the main looper is idled before returning. The
     * error callback rethrows, so a failed load fails the test.
     */
    private fun stored(): List<ApartmentRecord> {
        var list = emptyList<ApartmentRecord>()
        FirestoreRepository().loadApartments({ list = it }, { throw it })
        shadowOf(Looper.getMainLooper()).idle()
        return list
    }

    @Test
    fun addsOneAndABulkThenFindsEditsAndDeletes() {
        ComposeDriver.signIn()
        val d = ComposeDriver.compose { ApartmentScreen(onBack = {}) }
        d.type("Blok", "A")
        d.type("Daire No", "5")
        d.type("Malik Adı Soyadı", "Ayşe Kaya")
        d.click("Kiracı")
        d.type("Oturan Adı Soyadı", "Mehmet Can")
        d.click("Daireyi Kaydet")
        assertTrue(d.has("Daire kaydedildi ✓"))
        d.click("Toplu Ekle")
        d.type("Blok", "B")
        d.type("Kaç Adet?", "3")
        d.click("Daireleri Oluştur")
        assertTrue(d.has("3 daire oluşturuldu ✓"))
        // One flat numbered 5 plus three bulk flats in block B numbered 1 to 3 give the set {5, 1,
        // 2, 3}.
        assertEquals(setOf("5", "1", "2", "3"), stored().map { it.number }.toSet())

        d.click("Kayıtlılar")
        assertTrue(d.has("B Blok • Daire 3"))
        // The lowercase search still finds the occupant "Mehmet Can", and the bulk flats drop out
        // of the list.
        d.type("Daire, isim veya tür ara", "mehmet")
        assertTrue(d.has("A Blok • Daire 5"))
        assertFalse(d.has("B Blok • Daire 1"))
        d.click("Düzenle")
        assertTrue(d.texts().contains("Ayşe Kaya"))
        d.type("Kat", "3")
        d.click("Değişiklikleri Kaydet")
        assertTrue(d.has("Daire güncellendi ✓"))
        // The id is taken from the stored record, so only the other fields are compared: the floor
        // is now 3 and the rest is unchanged.
        assertEquals(ApartmentRecord(stored().single { it.number == "5" }.id, "A", "5", "3", "Daire", "Ayşe Kaya", "", "Mehmet Can", "", "Kiracı"), stored().single { it.number == "5" })

        d.click("Sil")
        assertTrue(d.has("Kaydı Sil"))
        // Index 1 picks the second "Sil" button, which is the confirm button of the dialog that
        // the row's own "Sil" opened.
        d.click("Sil", 1)
        assertEquals(3, stored().size)
        assertTrue(d.has("Henüz kayıt bulunmuyor."))
    }

    @Test
    fun missingNumberOrTooLargeBulkSavesNothing() {
        ComposeDriver.signIn()
        val d = ComposeDriver.compose { ApartmentScreen(onBack = {}) }
        d.type("Malik Adı Soyadı", "Ayşe Kaya")
        d.click("Daireyi Kaydet")
        assertTrue(d.has("Daire numarasını girin."))
        d.click("Toplu Ekle")
        d.type("Kaç Adet?", "1001")
        d.click("Daireleri Oluştur")
        // 1001 is one above the limit of 1000 named in the message.
        assertTrue(d.has("Kaç Adet en fazla 1000 olabilir."))
        assertTrue(stored().isEmpty())
    }
}

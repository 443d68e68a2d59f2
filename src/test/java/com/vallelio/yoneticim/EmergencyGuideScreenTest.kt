/*
 * Checks the emergency guide screen. The default service contacts are listed, editing one saves it
 * to the repository, and its call button dials the saved number. A new contact is refused until
 * both a name and a phone are given. stored() reads the saved contacts back through the repository
 * after idling.
 */
package com.vallelio.yoneticim

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class EmergencyGuideScreenTest {
    /**
     * Returns null if the load callback has not run by the time idling ends.
     */
    private fun stored(d: ComposeDriver): List<EmergencyContactRecord>? {
        var saved: List<EmergencyContactRecord>? = null
        FirestoreRepository().loadEmergencyContacts({ saved = it }, { throw it })
        d.idle()
        return saved
    }

    @Test
    fun editsCallsAndAddsContacts() {
        ComposeDriver.signIn()
        val d = ComposeDriver.compose { EmergencyGuideScreen {} }
        listOf("Asansör Servisi", "Elektrikçi", "Doğalgaz", "Güvenlik / Kapıcı").forEach { assertTrue(it, d.has(it)) }

        d.click("Düzenle")
        d.type("Firma / kişi adı", "Asansör A.Ş."); d.type("Telefon", "02120000000")
        d.click("Kaydet")
        // Only the edited contact is stored, under the id "elevator" with its default category and
        // icon; the unedited defaults are not written.
        assertEquals(listOf(EmergencyContactRecord("elevator", "Asansör Servisi", "↕", "Asansör A.Ş.", "02120000000")), stored(d))
        d.click("Ara")
        val dial = shadowOf(d.activity).nextStartedActivity
        // Ara starts ACTION_DIAL with the saved number rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:02120000000", dial.dataString)

        d.click("+ Yeni Kişi / Servis Ekle")
        d.type("Kategori / hizmet", "Bahçıvan"); d.type("Telefon", "05551112233")
        d.click("Kaydet")
        assertTrue(d.has("Firma veya kişi adını girin."))
        // The refused save writes nothing, so the stored list still holds only the elevator
        // contact.
        assertEquals(1, stored(d)!!.size)
        d.type("Firma / kişi adı", "Ahmet Usta"); d.type("Telefon", "")
        d.click("Kaydet")
        assertTrue(d.has("Telefon numarası girin."))
        d.type("Telefon", "05551112233")
        d.click("Kaydet")
        // A successful save closes the form, so its category field is no longer shown.
        assertFalse(d.has("Kategori / hizmet"))
        assertTrue(d.has("Bahçıvan") && d.has("Ahmet Usta"))
        val added = stored(d)!!.single { it.category == "Bahçıvan" }
        assertEquals(listOf("Ahmet Usta", "05551112233"), listOf(added.name, added.phone))
    }
}

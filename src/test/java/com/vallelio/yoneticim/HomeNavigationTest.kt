/*
 * Opens the whole app for a signed-in user. It checks that a home tile opens its screen and that
 * the on-screen back button returns home. It also checks that the system back dispatcher leaves a
 * screen the same way.
 */
package com.vallelio.yoneticim

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeNavigationTest {
    @Test
    fun everyTileOpensItsScreenAndBackReturnsHome() {
        ComposeDriver.signIn()
        val d = ComposeDriver.compose { YoneticimApp(userEmail = "a@b.com", onLogout = {}) }
        d.click("Gider Ekle")
        assertTrue(d.has("Gideri Kaydet"))
        d.click("‹ Geri")
        assertTrue(d.has("Kasa"))
        d.click("Önerinizi Paylaşın")
        assertFalse(d.has("Gider Ekle"))
        // System back, not the on-screen button, must also bring the home tiles back.
        d.activity.onBackPressedDispatcher.onBackPressed()
        d.idle()
        assertTrue(d.has("Gider Ekle"))
    }
}

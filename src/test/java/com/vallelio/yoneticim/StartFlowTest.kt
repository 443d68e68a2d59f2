/*
 * Launches MainActivity and follows the start flow: splash, login and registration checks,
 * password reset, and the licence gate that decides whether a signed-in user reaches home. Each
 * test starts signed out, and may sign in with ComposeDriver.signIn and sign out again, so the
 * launch sees the user it needs. grantLicence writes the organization's licence fields directly.
 * past() builds the activity on first use and afterwards only lets more time pass, so its
 * millisecond arguments add up across calls.
 */
package com.vallelio.yoneticim

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    /**
     * Set by the first past() call; using it before then fails, since it is lateinit.
     */
    private lateinit var d: ComposeDriver

    @Before
    fun signOut() = FirebaseAuth.getInstance().signOut()

    /** Launches the app as its start does; who is signed in then is what the app sees. */
    private fun past(millis: Long) {
        if (!::d.isInitialized) d = ComposeDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        d.idle(millis)
    }

    @Test
    fun splashThenLoginScreen() {
        // After 100 ms only the splash title is shown, without the login fields.
        past(100)
        assertTrue(d.has("Apartman Yöneticim"))
        assertFalse(d.has("E-posta"))
        // By 2600 ms in total the splash has given way to the login form.
        past(2500)
        listOf("Apartman Yöneticim", "E-posta", "Şifre", "Giriş Yap").forEach { assertTrue(it, d.has(it)) }
    }

    @Test
    fun registerChecksThenMakesTheAccount() {
        past(2500)
        d.click("Kayıt Ol")
        d.click("Hesap Oluştur")
        assertTrue(d.has("E-posta adresinizi girin."))
        // A nanoTime-based address gives each run a new account.
        d.type("E-posta", "new.${System.nanoTime()}@test.com")
        d.type("Şifre", "abc")
        d.click("Hesap Oluştur")
        assertTrue(d.has("Şifre en az 6 karakter olmalı."))
        d.type("Şifre", "secret1")
        d.type("Şifre Tekrar", "secret2")
        d.click("Hesap Oluştur")
        assertTrue(d.has("Şifreler aynı değil."))
        d.type("Şifre Tekrar", "secret1")
        d.click("Hesap Oluştur")
        // With every check passed, the account is signed in and the registration form is gone.
        assertTrue(FirebaseAuth.getInstance().currentUser != null)
        assertFalse(d.has("Hesap Oluştur"))
    }

    @Test
    fun wrongPasswordKeepsTheUserOutAndTheRightOneGoesToTheGate() {
        // Makes an account whose password is secret1, then signs out so the app starts at login.
        val email = ComposeDriver.signIn()
        FirebaseAuth.getInstance().signOut()
        past(2500)
        d.type("E-posta", email)
        d.type("Şifre", "wrong-one")
        d.click("Giriş Yap")
        assertTrue(FirebaseAuth.getInstance().currentUser == null)
        assertTrue(d.has("Giriş Yap"))
        d.type("Şifre", "secret1")
        d.click("Giriş Yap")
        past(1000)
        // Past login the gate shows either the licence screen or its checking message, depending
        // on how far loading has gone.
        assertTrue(d.has("Yıllık Lisans") || d.has("Lisans ve abonelik kontrol ediliyor..."))
    }

    @Test
    fun passwordReset() {
        val email = ComposeDriver.signIn()
        FirebaseAuth.getInstance().signOut()
        past(2500)
        d.click("Şifremi unuttum")
        assertTrue(d.has("Önce e-posta adresinizi yazın."))
        d.type("E-posta", email)
        d.click("Şifremi unuttum")
        assertTrue(d.has("Şifre sıfırlama bağlantısı e-posta adresinize gönderildi."))
    }

    @Test
    fun licensedUserReachesHomeAndLogsOut() {
        val email = ComposeDriver.signIn()
        // A manual plan ending a day from now counts as an active licence.
        grantLicence(plan = "manual", end = Date(System.currentTimeMillis() + 86_400_000))
        FirebaseAuth.getInstance().signOut()
        past(2500)
        d.type("E-posta", email)
        d.type("Şifre", "secret1")
        d.click("Giriş Yap")
        past(2000)
        assertTrue(d.has("Daire Ekle"))
        // The unlabeled control opens the account area with the email and the logout button.
        d.clickUnlabeled()
        assertTrue(d.has(email))
        d.click("Çıkış Yap")
        assertTrue(d.has("Giriş Yap"))
        assertTrue(FirebaseAuth.getInstance().currentUser == null)
    }

    @Test
    fun noLicenceNoSubscriptionIsRefused() {
        ComposeDriver.signIn()
        // Signed in with no licence written, the gate refuses access.
        past(4000)
        assertTrue(d.has("Aktif lisans veya Google Play aboneliği bulunamadı."))
        assertFalse(d.has("Daire Ekle"))
        d.click("Çıkış yap")
        past(2500)
        assertTrue(d.has("Giriş Yap"))
    }

    @Test
    fun pastOrPlayLicencesDoNotCount() {
        ComposeDriver.signIn()
        // A manual licence that ended a second ago is refused.
        grantLicence(plan = "manual", end = Date(System.currentTimeMillis() - 1000))
        past(4000)
        assertTrue(d.has("Aktif lisans veya Google Play aboneliği bulunamadı."))
        // A play plan written here still does not open the app after refreshing.
        grantLicence(plan = "play", end = Date(System.currentTimeMillis() + 86_400_000))
        d.click("Durumu yenile")
        past(2000)
        assertTrue(d.has("Aktif lisans veya Google Play aboneliği bulunamadı."))
        assertFalse(d.has("Daire Ekle"))
    }

    /** Only tests write a licence: the app itself never grants one. */
    private fun grantLicence(plan: String, end: Date) {
        // Needs a signed-in user, so it is called before any signOut; the fields go on that user's
        // organizations document.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // licenseEnd holds the date's whole seconds, with zero nanoseconds.
        FirebaseFirestore.getInstance().collection("organizations").document(uid).set(
            mapOf("licenseActive" to true, "plan" to plan, "licenseEnd" to Timestamp(end.time / 1000, 0))
        )
    }
}

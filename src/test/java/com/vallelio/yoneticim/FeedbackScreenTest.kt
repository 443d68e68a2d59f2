/*
 * Sends a message from the feedback screen, then reads it back from the signed-in user's feedback
 * collection in Firestore. The check covers the chosen type, the message and the account email the
 * screen shows.
 */
package com.vallelio.yoneticim

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class FeedbackScreenTest {
    @Test
    fun sendsTypeAndMessageWithTheUsersEmail() {
        val email = ComposeDriver.signIn()
        val d = ComposeDriver.compose { FeedbackScreen {} }
        assertTrue(d.has("Gönderen hesap: $email"))
        // An empty message cannot be sent
        assertThrows(IllegalStateException::class.java) { d.click("Gönder") }

        d.click("Hata Bildirimi")
        // A 1001-character text is not accepted: the field stays empty and the counter reads 0 /
        // 1000.
        d.type("Karşılaştığınız sorunu", "x".repeat(1001))
        assertTrue(d.has("0 / 1000"))
        d.type("Karşılaştığınız sorunu", "Liste ekranı açılmıyor")
        d.click("Gönder")
        assertTrue(d.has("Teşekkürler. Mesajınız başarıyla iletildi ✓"))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        // The message is the only document under organizations/{uid}/feedback, with type, message
        // and email fields.
        val doc = FirebaseFirestore.getInstance().collection("organizations").document(uid).collection("feedback").get().result.documents.single()
        assertEquals(listOf("Hata Bildirimi", "Liste ekranı açılmıyor", email), listOf(doc.getString("type"), doc.getString("message"), doc.getString("email")))
    }
}

package com.vallelio.yoneticim

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HaptScratchTest {
    @Test
    fun show() {
        ComposeDriver.signIn()
        val d = ComposeDriver.compose { YoneticimApp("a@b.com") {} }
        d.click("Daire Ekle")
        println("SINGLE: " + d.texts())
        d.type("Daire No", "7"); d.type("Malik Adı Soyadı", "Ali Veli"); d.type("Malik Telefonu", "0555"); d.click("Daireyi Kaydet")
        d.click("Toplu Ekle")
        println("BULK: " + d.texts())
        d.type("Blok", "C"); d.type("Kaç Adet?", "2"); d.click("Daireleri Oluştur")
        d.click("Kayıtlılar")
        println("LIST: " + d.texts())
        d.click("Sil"); println("DIALOG: " + d.texts()); d.click("Vazgeç")
        d.click("‹ Geri")
        d.click("Aidat\nOluştur")
        println("DUE: " + d.texts())
        d.clickUnlabeled(0); d.type("Aidat Tutarı", "450"); d.click("Aidatları Oluştur")
        println("DUE2: " + d.texts())
    }
}

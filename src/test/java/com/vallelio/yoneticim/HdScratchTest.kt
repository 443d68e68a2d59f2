package com.vallelio.yoneticim

import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class HdScratchTest {
    @Test
    fun show() {
        ComposeDriver.signIn()
        val r = FirestoreRepository()
        val y = LocalDate.now().year.toString()
        r.saveApartments(listOf(ApartmentRecord("a1", "A", "1", "", "Daire", "Ayşe Kaya", "0532 123 45 67", "", "", ""),
            ApartmentRecord("a2", "B", "2", "", "Dükkan", "Ali Can", "", "Veli", "", "")), {}, {})
        r.saveDues(listOf(DueRecord("a1", "Ocak", y, 500.0, "1", ""), DueRecord("a1", "Şubat", y, 500.0, "1", "", 200.0), DueRecord("a2", "Ocak", y, 300.0, "1", "", 300.0), DueRecord("a2", "Mart", "2024", 300.0, "1", "")), {}, {})
        shadowOf(Looper.getMainLooper()).idle()
        val incomes = mutableStateListOf<IncomeRecord>()
        val d = ComposeDriver.compose { DuesStatusScreen(incomes) {} }
        fun p(t: String) = println("== $t\n" + d.texts().joinToString(" | "))
        p("main")
        d.click("2026"); p("year menu")
        d.click("2024"); p("2024")
    }
}

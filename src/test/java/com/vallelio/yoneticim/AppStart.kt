package com.vallelio.yoneticim

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under its host: `mvn -q test -Dtest=AppStart` launches MainActivity in Robolectric, waits past
 * the splash and prints what the screen shows. Its name keeps it out of the test suite.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val driver = ComposeDriver(Robolectric.buildActivity(MainActivity::class.java).setup().get())
        driver.idle(2500)
        println(driver.texts().filter { it.isNotBlank() }.joinToString("\n"))
    }
}

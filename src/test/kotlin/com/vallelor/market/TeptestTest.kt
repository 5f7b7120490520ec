/*
 * Starts Teptest against a QuoteServer with its own history file and captures standard output.
 * Symbol 7 has bar times 100, 200, 300 and 400, and the request asks from 150 to 300. The server
 * therefore answers 200 and 300, which must be printed with no separator.
 */
package com.vallelor.market

import com.vallelor.market.Activities.Teptest
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.QuoteServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class TeptestTest : StandIn() {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun printsTheBarTimesWithinFromTo() {
        val history = folder.newFile().apply { writeText("7=100,200,300,400\n8=250\n") }
        val bars = QuoteServer(history = history)
        App.tepurl = "http://" + bars.host + "/tv/56/history?symbol=7&resolution=30&from=150&to=300"
        val out = ByteArrayOutputStream()
        val console = System.out
        System.setOut(PrintStream(out, true))
        try {
            Robolectric.buildActivity(Teptest::class.java).setup()
            // Waits until anything is printed.
            waitfor { out.size() > 0 }
        } finally {
            // System.out is restored before asserting, so failures still print to the console.
            System.setOut(console)
            bars.stop()
        }
        assertEquals("200300", out.toString())
    }
}

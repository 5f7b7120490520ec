package com.vallelor.market

import android.os.Looper
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import stubs.QuoteServer
import java.time.Duration

/** Runs each test against the servers' stand-in, with the app's address settings pointed at it. */
abstract class StandIn {
    lateinit var server: QuoteServer

    @Before
    fun start() {
        server = QuoteServer()
        Utils.scripshost = server.host
        Utils.feedhost = server.host
    }

    @After
    fun stop() {
        App.queue.cancelAll { true }
        App.queue.stop()
        server.stop()
    }

    /** Lets the main looper deliver Volley's answers until the condition holds (10 s at most). */
    fun waitfor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }
}

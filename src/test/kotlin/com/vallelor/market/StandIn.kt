package com.vallelor.market

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.vallelor.market.Activities.Main
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.QuoteServer
import java.time.Duration

/**
 * Runs each test against the servers' stand-in, with the app's address settings pointed at it. The
 * screen is the default 320 dp wide, and tall enough that a list lays out every one of its rows.
 */
@Config(qualifiers = "h640dp")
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

    /** Lets the main looper deliver answers for the given time. */
    fun idle(millis: Long) {
        val until = System.currentTimeMillis() + millis
        waitfor { System.currentTimeMillis() > until }
    }

    /** Starts the app from its launcher and waits for the MCX screen's first quotes. */
    fun launch(): Main = Robolectric.buildActivity(Main::class.java).setup().get().also { quoted(it) }

    /** Waits until the shown screen's rows all hold quotes, and gives them as name, expiry, price, change. */
    fun quoted(activity: Activity): List<List<String>> {
        waitfor { rows(activity).let { it.isNotEmpty() && it.none { row -> row[0] == "0.0" } } }
        return rows(activity)
    }

    fun rows(activity: Activity): List<List<String>> = views(activity, R.id.recycler).map { row ->
        listOf(R.id.name, R.id.expiry, R.id.price, R.id.change).map { row.findViewById<TextView>(it).text.toString() }
    }

    fun views(activity: Activity, id: Int): List<View> =
        activity.findViewById<ViewGroup>(id)?.children?.toList() ?: emptyList()

    /** The chips of a row, the selected one marked with a star. */
    fun chips(activity: Activity, id: Int): List<String> = views(activity, id).map {
        it.findViewById<TextView>(R.id.text).text.toString() +
            if (shadowOf(it.background).createdFromResId == R.drawable.sliderselected) "*" else ""
    }
}

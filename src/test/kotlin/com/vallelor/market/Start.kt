package com.vallelor.market

import android.view.View
import android.widget.ImageView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test (the test command leaves it out): runs the app under Robolectric against the
 * stand-in, lets the screens poll, watches the first MCX and NSE rows, and prints each tab.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
class Start : StandIn() {
    @Test
    fun run() {
        val main = launch()
        for ((tab, name) in listOf(R.id.mcx to "MCX", R.id.nse to "NSE", R.id.watch to "Watchlist")) {
            main.findViewById<View>(tab).performClick()
            idle(3000)
            println("== $name ==")
            for (id in listOf(R.id.group, R.id.sector)) chips(main, id).takeIf { it.isNotEmpty() }?.let { println("chips: $it") }
            quoted(main).forEach { println(it.joinToString("  ")) }
            if (tab != R.id.watch) views(main, R.id.recycler)[0].findViewById<ImageView>(R.id.eyeimage).performClick()
        }
    }
}

package com.vallelor.market

import android.view.View
import android.widget.ImageView
import com.google.gson.Gson
import com.vallelor.market.Activities.Main
import com.vallelor.market.Model.Scriptsmodel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.QuoteServer
import java.io.File
import java.util.Properties

/** The jobs, run from the launcher against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest : StandIn() {
    private val scripts = Gson().fromJson(File("stubs/scrips.json").readText(), Array<Scriptsmodel>::class.java).toList()
    /**
     * The first bar-separated field of each quote is the base price that assertRows compares with.
     */
    private val quotes = Properties().apply { File("stubs/quotes.properties").reader().use { load(it) } }

    /** The rows are these scripts, in order, priced from the stand-in's data (which moves by 0.5 at most). */
    private fun assertRows(expected: List<Scriptsmodel>, rows: List<List<String>>) {
        assertEquals(expected.map { it.short_name }, rows.map { it[0] })
        expected.zip(rows).forEach { (script, row) ->
            assertEquals(quotes.getProperty(script.channel_name).split("|")[0].toDouble(), row[2].toDouble(), 0.5)
        }
    }

    /**
     * Mirrors the app's rule: MCX scripts whose type contains the chip's name, so "GOLD" also
     * matches "GOLDM".
     */
    private fun mcx(type: String) = scripts.filter { it.exchange == "MCX" && it.type!!.contains(type) }
    private fun nse(group: String, sector: String) =
        scripts.filter { it.exchange == "NSE" && group in it.groups && sector in it.sectors }

    /**
     * The star is stripped before the lookup; a missing chip gives index -1, and the lookup then
     * throws.
     */
    private fun tap(main: Main, id: Int, chip: String) =
        views(main, id)[chips(main, id).map { it.trimEnd('*') }.indexOf(chip)].performClick()

    private fun eye(main: Main, row: Int): ImageView = views(main, R.id.recycler)[row].findViewById(R.id.eyeimage)

    @Test
    fun startShowsTheMcxRowsOfTheSelectedTypeAndKeepsPolling() {
        val main = launch()
        assertEquals(Utils.MCX, App.type)
        assertTrue(App.active is com.vallelor.market.Fragments.Mcx)
        val chips = chips(main, R.id.group)
        assertEquals(4, chips.size)
        // single throws unless exactly one chip is starred.
        val selected = chips.single { it.endsWith("*") }.trimEnd('*')
        assertEquals(chips[0], "$selected*")
        val first = quoted(main)
        assertRows(mcx(selected), first)
        // Consecutive answers always use different steps, so a new answer always changes the
        // price.
        waitfor { rows(main)[0][2] != first[0][2] }
        // A failed answer does not end the polling.
        Utils.feedhost = QuoteServer().run { host.also { stop() } }
        idle(1000)
        Utils.feedhost = server.host
        val stale = rows(main)[0][2]
        // The price must move again after the failures, which shows polling went on.
        waitfor { rows(main)[0][2] != stale }
    }

    @Test
    fun anAnswerAfterTheScreenIsGoneIsDropped() {
        // Each tab gets its own activity, which is destroyed after the tap. The test only needs
        // the later answers to be delivered without throwing.
        for (tab in listOf(R.id.mcx, R.id.nse, R.id.watch)) {
            val screen = Robolectric.buildActivity(Main::class.java).setup()
            quoted(screen.get())
            screen.get().findViewById<View>(tab).performClick()
            screen.pause().stop().destroy()
            idle(1000)
        }
    }

    @Test
    fun mcxChipTapSavesTheIndexAndShowsThatType() {
        val main = launch()
        tap(main, R.id.group, "GOLD")
        val index = chips(main, R.id.group).indexOf("GOLD*")
        assertEquals(index, App.getprefs(main, Utils.mcxindex, -1))
        waitfor { rows(main).size == 3 }
        assertRows(mcx("GOLD"), quoted(main))
    }

    @Test
    fun nseShowsTheChipsAndTheRowsOfTheSelectedGroupAndSector() {
        val main = launch()
        main.findViewById<View>(R.id.nse).performClick()
        assertEquals(Utils.NSE, App.type)
        val groups = chips(main, R.id.group)
        val sectors = chips(main, R.id.sector)
        assertEquals(listOf(3, 2), listOf(groups.size, sectors.size))
        assertTrue(groups[0].endsWith("*") && sectors[0].endsWith("*"))
        assertRows(nse(groups[0].trimEnd('*'), sectors[0].trimEnd('*')), quoted(main))
    }

    @Test
    fun nseChipTapsSaveTheIndicesAndChangeTheRows() {
        val main = launch()
        main.findViewById<View>(R.id.nse).performClick()
        quoted(main)
        // Both chips are tapped, and each is expected to keep its own saved index.
        tap(main, R.id.sector, "IT")
        tap(main, R.id.group, "NIFTYIT")
        assertEquals(chips(main, R.id.group).indexOf("NIFTYIT*"), App.getprefs(main, Utils.groupsindex, -1))
        assertEquals(chips(main, R.id.sector).indexOf("IT*"), App.getprefs(main, Utils.sectorindex, -1))
        // Waits because the rows only change once the next answers arrive.
        waitfor { rows(main).map { it[0] } == listOf("INFY", "WIPRO") }
        assertRows(nse("NIFTYIT", "IT"), quoted(main))
    }

    @Test
    fun eyeTapsAddAndRemoveTheChannelAndShowTheState() {
        val main = launch()
        val channel = App.mcxprocessedlist[0].channel_name
        eye(main, 0).performClick()
        assertEquals(listOf(channel), App.getprefsarray(main, Utils.watchlist))
        // A watched row shows whiteeye, and after the second tap the row shows the watch mipmap
        // again.
        assertEquals(R.drawable.whiteeye, shadowOf(eye(main, 0).drawable).createdFromResId)
        eye(main, 0).performClick()
        assertEquals(emptyList<String>(), App.getprefsarray(main, Utils.watchlist))
        assertEquals(R.mipmap.watch, shadowOf(eye(main, 0).drawable).createdFromResId)
        main.findViewById<View>(R.id.nse).performClick()
        quoted(main)
        eye(main, 0).performClick()
        // The MCX channel was removed earlier, so only the NSE channel is expected.
        assertEquals(listOf(App.nseprocessedlist[0].channel_name), App.getprefsarray(main, Utils.watchlist))
    }

    @Test
    fun watchlistShowsExactlyTheWatchedRows() {
        val main = launch()
        // Saved before the tap because the Watchlist fragment is made anew on each tap.
        App.saveprefsarray(main, Utils.watchlist, arrayListOf("nse_sbin", "mcx_silver_mar"))
        main.findViewById<View>(R.id.watch).performClick()
        assertEquals(Utils.WATCH, App.type)
        // The expected rows follow the saved order of the watchlist.
        val watched = App.getprefsarray(main, Utils.watchlist).map { name -> scripts.single { it.channel_name == name } }
        assertRows(watched, quoted(main))
    }
}

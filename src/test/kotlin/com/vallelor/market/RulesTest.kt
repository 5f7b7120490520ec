package com.vallelor.market

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vallelor.market.Adapters.Mcx
import com.vallelor.market.Adapters.Nse
import com.vallelor.market.Adapters.Watchlist
import com.vallelor.market.Model.Valuemodel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.QuoteServer
import java.io.File

/** The rules the screens rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : StandIn() {
    /**
     * The Robolectric application serves as the context for prefs, views and the adapters.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** Segregates the stand-in's scripts, selects the chips by name, then segregates again. */
    private fun select(type: String, group: String, sector: String) {
        App.scriptparser(File("stubs/scrips.json").readText())
        App.scriptsegregator(app)
        // indexOf gives -1 for a name that is not in the list, and that -1 is then what gets
        // saved.
        App.saveprefs(app, Utils.mcxindex, App.mcxsortlist.indexOf(type))
        App.saveprefs(app, Utils.groupsindex, App.grouplist.indexOf(group))
        App.saveprefs(app, Utils.sectorindex, App.sectorlist.indexOf(sector))
        // The second segregation is needed because the first one only produced the lists that the
        // saved indices point into.
        App.scriptsegregator(app)
    }

    private fun names(list: List<com.vallelor.market.Model.Scriptsmodel>) = list.map { it.channel_name }

    @Test
    fun segregatorPicksMcxTypeBySubstringAndNseByGroupAndSectorWithoutDuplicates() {
        select("GOLD", "NIFTY50", "BANKING")
        assertEquals(setOf("GOLD", "GOLDM", "SILVER", "CRUDEOIL"), App.mcxsortlist.toSet())
        // The list's size equals its set's size, so no type appears twice.
        assertEquals(4, App.mcxsortlist.size)
        assertEquals(listOf(3, 2), listOf(App.grouplist.size, App.sectorlist.size))
        // GOLD also selects the GOLDM script, since MCX rows are picked by substring of their
        // type.
        assertEquals(listOf("mcx_gold_feb", "mcx_gold_apr", "mcx_goldm_jan"), names(App.mcxprocessedlist))
        assertEquals(listOf("nse_hdfcbank"), names(App.nseprocessedlist))
    }

    @Test
    fun channelurlNamesTheChannelsOfEachType() {
        select("SILVER", "NIFTYIT", "IT")
        App.ctx = app
        App.saveprefsarray(app, Utils.watchlist, arrayListOf("nse_sbin"))
        // App.type is set before each channelurl call, so one map gives the MCX, NSE and watchlist
        // addresses in turn.
        val asked = listOf(Utils.MCX, Utils.NSE, Utils.WATCH).map { App.type = it; Uri.parse(App.channelurl()) }
        // Every channel name, the last included, is followed by a space, and the watchlist address
        // names only the channel saved above.
        assertEquals(listOf("mcx_silver_mar ", "nse_infy nse_wipro ", "nse_sbin "), asked.map { it.getQueryParameter("channel_names") })
        assertEquals(server.host + "/api/scrips/feed", asked[0].encodedAuthority + asked[0].path)
    }

    @Test
    fun valuemodelFillsBlankFieldsAndShortensTheExpiry() {
        // Thirteen bars give 14 fields; only the second holds a value, 1.5, and it comes back as
        // the change.
        val fields = "|1.5||||||||||||".split("|")
        val value = Valuemodel("c", "GOLD", "2027-02-05", fields)
        // The blank fields are expected as "0.00" or "0", and the expiry loses its year and gets
        // the month's name.
        assertEquals(listOf("Feb-05", "0.00", "1.5", "0.00", "0", "0", "0.00"),
            listOf(value.expiry, value.price, value.change, value.atp, value.buyers, value.sellers, value.volume))
        // An expiry that is not a date, such as "  -  ", is kept as it stands.
        assertEquals("  -  ", Valuemodel("c", "INFY", "  -  ", fields).expiry)
    }

    @Test
    fun aFeedValueOfFewerThan14FieldsOrNoneIsSkipped() {
        val quotes = File.createTempFile("quotes", ".properties").apply { deleteOnExit() }
        // The first regex drops the last bar-separated field of nse_tcs, leaving it one field
        // short. The second removes nse_wipro, so the feed gives no value for it at all.
        quotes.writeText(File("stubs/quotes.properties").readText()
            .replace(Regex("nse_tcs=(.*)\\|[^|]*\n"), "nse_tcs=$1\n").replace(Regex("nse_wipro=.*\n"), ""))
        val feed = QuoteServer(quotes = quotes)
        // Only the quotes come from this server; the scripts still come from StandIn's.
        Utils.feedhost = feed.host
        try {
            val main = launch()
            App.saveprefsarray(main, Utils.watchlist, arrayListOf("nse_tcs", "nse_infy", "nse_wipro"))
            main.findViewById<View>(R.id.watch).performClick()
            // TCS and WIPRO are watched but skipped, so INFY is the only row.
            assertEquals(listOf("INFY"), quoted(main).map { it[0] })
        } finally {
            feed.stop()
        }
    }

    /** The price cell's drawable after prices 101, 99 and 99 against a last price of 100. */
    private fun <H : RecyclerView.ViewHolder> ticks(
        adapter: RecyclerView.Adapter<H>, row: Valuemodel, settemplist: (ArrayList<Valuemodel>) -> Unit
    ): List<Int> {
        // Two lists are set, the second with price 100, which the doc comment names as the last
        // price the binds are compared with.
        settemplist(arrayListOf(Valuemodel().apply { price = "200" }))
        settemplist(arrayListOf(Valuemodel().apply { price = "100" }))
        // One holder is rebound for each price, so every bind updates the same price cell.
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        return listOf("101", "99", "99").map {
            row.price = it
            adapter.onBindViewHolder(holder, 0)
            // createdFromResId gives the resource id the cell's background drawable was built
            // from.
            shadowOf(holder.itemView.findViewById<TextView>(R.id.price).background).createdFromResId
        }
    }

    @Test
    fun adaptersTickUpDownOrUnchangedAgainstTheLastPrice() {
        val row = Valuemodel()
        // The three adapters share one row, one list and one recycler; each call to ticks sets the
        // prices anew.
        val data = arrayListOf(row)
        val recycler = RecyclerView(app)
        val mcx = Mcx(app, data, recycler)
        val nse = Nse(app, data, recycler)
        val watch = Watchlist(app, data, recycler)
        assertEquals(listOf(R.drawable.up, R.drawable.down, R.drawable.blank), ticks(mcx, row, mcx::settemplist))
        assertEquals(listOf(R.drawable.up, R.drawable.down, R.drawable.blank), ticks(nse, row, nse::settemplist))
        assertEquals(listOf(R.drawable.up, R.drawable.down, R.drawable.blank), ticks(watch, row, watch::settemplist))
    }
}

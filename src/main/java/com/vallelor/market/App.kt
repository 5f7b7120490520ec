/*
 * Keeps process-wide market state in a companion object: the Volley queue made at start-up, the
 * parsed script list, the filter choices derived from it and one fragment stack per tab.
 * scriptparser fills scriptsarray from a JSON response. scriptsegregator then collects MCX types
 * and NSE groups and sectors, and keeps the scripts that match the indices saved in shared
 * preferences. channelurl joins the channel names of the list chosen by type into one feed query.
 * Calls must follow that order, and type must be set before channelurl runs.
 */
package com.vallelor.market

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import androidx.fragment.app.Fragment
import com.vallelor.market.Model.Scriptsmodel
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.ArrayDeque
import java.util.Deque

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Built once per process here, so queue can only be used after Application.onCreate has
        // run.
        queue = Volley.newRequestQueue(this)
    }

    companion object {
        lateinit var ctx: Context
        lateinit var queue: RequestQueue
        /**
         * Assigned only by scriptparser; the filter methods throw
         * UninitializedPropertyAccessException if they read it first.
         */
        lateinit var scriptsarray: List<Scriptsmodel>
        var mcxsortlist = ArrayList<String>()
        var grouplist = ArrayList<String>()
        var sectorlist = ArrayList<String>()
        var active = Fragment()
        var mcxfraglist: Deque<Fragment> = ArrayDeque()
        var nsefraglist: Deque<Fragment> = ArrayDeque()
        var cryptofraglist: Deque<Fragment> = ArrayDeque()
        var watchfraglist: Deque<Fragment> = ArrayDeque()
        var profilefraglist: Deque<Fragment> = ArrayDeque()
        var mcxprocessedlist = ArrayList<Scriptsmodel>()
        var nseprocessedlist = ArrayList<Scriptsmodel>()
        lateinit var type: String
        var tepurl =
            "https://tvc4.forexpros.com/98ef80ab5934518e428fd9882f33d33f/1595952154/56/56/23/history?symbol=49774&resolution=30&from=1546263000&to=1592569777"

        fun scripsjson(): String {
            val builder = Uri.Builder()
            builder.scheme("http")
                .encodedAuthority(Utils.scripshost)
                .appendPath("scrips.json")
                .appendQueryParameter("futures", "true")
            return builder.toString()
        }

        fun channelurl(): String {
            val builder = Uri.Builder()
            builder.scheme("http")
                .encodedAuthority(Utils.feedhost)
                .appendPath(Utils.api)
                .appendPath("scrips")
                .appendPath("feed")
                .appendQueryParameter("channel_names", nameaccumulator())
            return builder.toString()
        }

        fun scriptparser(response: String) {
            val gson = Gson()
            // Each call replaces the whole list; the TypeToken keeps the element type through
            // erasure, so Gson builds Scriptsmodel objects.
            scriptsarray = gson.fromJson(response, object : TypeToken<List<Scriptsmodel?>?>() {}.type)
        }

        /**
         * Reads and writes share one private file, so the indices stored by saveprefs are the ones
         * the filters read back here.
         */
        fun getprefs(ctx: Context, str: String, def: Int): Int {
            val sharedPref = ctx.getSharedPreferences(
                "sharedPrefFile",
                Context.MODE_PRIVATE
            )
            return sharedPref.getInt(str, def)
        }

        fun saveprefs(ctx: Context, str: String, def: Int) {
            val sharedPref = ctx.getSharedPreferences(
                "sharedPrefFile",
                Context.MODE_PRIVATE
            )
            sharedPref.edit()
                .putInt(str, def)
                .apply()
        }

        fun getprefsarray(ctx: Context, str: String): ArrayList<String> {
            val sharedPref = ctx.getSharedPreferences(
                "sharedPrefFile",
                Context.MODE_PRIVATE
            )
            val set = sharedPref.getStringSet(str, null)
            // A missing key gives an empty list, not null.
            return if (set != null) ArrayList(set) else ArrayList()
        }

        fun saveprefsarray(ctx: Context, str: String, arrayList: ArrayList<String>) {
            val sharedPref = ctx.getSharedPreferences(
                "sharedPrefFile",
                Context.MODE_PRIVATE
            )
            val editor: SharedPreferences.Editor = sharedPref.edit()
            // Stored as a set, so duplicates collapse and order is lost; a reload may return the
            // items in another order.
            val hashSet: HashSet<String> = HashSet()
            hashSet.addAll(arrayList)
            editor.putStringSet(str, hashSet)
            editor.apply()
        }

        /**
         * Rebuilds every derived list from scriptsarray, and clearing first stops repeated calls
         * from stacking entries. Scripts with a null exchange, and MCX scripts without a type, add
         * nothing.
         */
        fun scriptsegregator(ctx: Context) {
            nseprocessedlist.clear()
            mcxprocessedlist.clear()
            mcxsortlist.clear()
            sectorlist.clear()
            grouplist.clear()
            for (d: Scriptsmodel in scriptsarray) {
                if (d.exchange != null) {
                    if (d.exchange.equals(Utils.MCX)) {
                        if (d.type != null) {
                            mcxsortlist.add(d.type!!)
                        }
                    } else if (d.exchange.equals(Utils.NSE)) {
                        // Duplicates are gathered here and removed in nsesorting.
                        for (g: String in d.groups) {
                            grouplist.add(g)
                        }
                        for (s: String in d.sectors) {
                            sectorlist.add(s)
                        }
                    }
                }
            }
            nsesorting(ctx)
            mcxsorting(ctx)
        }

        private fun mcxsorting(ctx: Context) {
            // Duplicates are removed through a HashSet, so list order follows hash iteration and
            // not input order, and that order decides which type a saved index picks. The saved
            // mcxindex must lie inside the list, or get throws.
            mcxsortlist = ArrayList(HashSet(mcxsortlist))

            for (d: Scriptsmodel in scriptsarray) {
                if (d.exchange != null && d.exchange.equals(Utils.MCX)) {
                    if (d.type != null) {
                        // A substring match: if the selected value is "FUT", a type "FUTCOM" also
                        // passes. The index is looked up again for each script.
                        if (d.type!!.contains(
                                mcxsortlist.get(
                                    getprefs(
                                        ctx,
                                        Utils.mcxindex,
                                        0
                                    )
                                )
                            )
                        ) {
                            mcxprocessedlist.add(d)
                        }
                    }
                }
            }

        }

        /**
         * Keeps an NSE script only if its groups hold the selected group and its sectors hold the
         * selected sector. Both saved indices default to 0 and must fall inside their deduplicated
         * lists.
         */
        fun nsesorting(ctx: Context) {
            grouplist = ArrayList(HashSet(grouplist))
            sectorlist = ArrayList(HashSet(sectorlist))

            for (d: Scriptsmodel in scriptsarray) {
                if (d.exchange != null && d.exchange.equals(Utils.NSE)) {
                    if (d.groups.contains(
                            grouplist.get(
                                getprefs(
                                    ctx,
                                    Utils.groupsindex,
                                    0
                                )
                            )
                        ) && d.sectors
                            .contains(
                                sectorlist.get(
                                    getprefs(
                                        ctx,
                                        Utils.sectorindex,
                                        0
                                    )
                                )
                            )
                    ) {
                        nseprocessedlist.add(d)
                    }
                }
            }

        }

        /**
         * Adds each channel name with a trailing space, so channels A and B give "A B ". A type
         * other than the three constants gives an empty string. The WATCH branch reads the stored
         * watchlist through ctx, which must already be assigned.
         */
        private fun nameaccumulator(): String {
            var accumulatedString: String = ""
            if (type.equals(Utils.MCX)) {
                for (v: Scriptsmodel in mcxprocessedlist) {
                    accumulatedString = accumulatedString + v.channel_name + " "
                }
            }
            if (type.equals(Utils.NSE)) {
                for (v: Scriptsmodel in nseprocessedlist) {
                    accumulatedString = accumulatedString + v.channel_name + " "
                }
            }
            if (type.equals(Utils.WATCH)) {
                var arr = getprefsarray(ctx, Utils.watchlist)
                for (v: String in arr) {
                    accumulatedString = accumulatedString + v + " "
                }
            }

            return accumulatedString
        }
    }
}

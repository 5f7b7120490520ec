/*
 * Shows the saved watchlist in a RecyclerView, first as blank placeholder rows and then as rows
 * built from a JSON response. onViewCreated wires the adapter to the shared watchlist list and
 * fills in the placeholders. callurl requests App.channelurl() through Getcall, and onresponse
 * rebuilds the same list from the answer. Both fill paths clear and refill that one list in place,
 * then tell the adapter to redraw.
 */
package com.vallelor.market.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallelor.market.Adapters.Watchlist as WatchlistAdapter
import com.vallelor.market.App
import com.vallelor.market.Model.Valuemodel
import com.vallelor.market.R
import com.vallelor.market.Services.Getcall
import com.vallelor.market.Utils
import interfaces.Get
import java.util.ArrayList
import org.json.JSONObject

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Watchlist : Fragment(), WatchlistAdapter.ItemClickListener, Get, View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null
    private var viw: View? = null
    private lateinit var adapter: WatchlistAdapter
    /**
     * The adapter is handed this same list instance, so it is changed in place and never
     * reassigned.
     */
    private val watchlist= ArrayList<Valuemodel>()
    private val get: Get = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        viw = inflater.inflate(R.layout.fragment_watchlist, container, false)
        return viw
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        adapter = WatchlistAdapter(context, watchlist, requireView().findViewById<RecyclerView>(R.id.recycler))
        adapter.setClickListener(this)
        adapter.settemplist(watchlist)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        // Must run after adapter is assigned above, because skeletondata reads the lateinit
        // adapter.
        skeletondata()
    }

    override fun onItemClick(view: View?, position: Int) {
    }

    fun callurl() {
        // Passes this fragment as the Get callback; App.ctx is set only after the request has
        // started.
        Getcall.geturl(App.channelurl(), get)
        App.ctx = context!!
    }

    // Fills the list with empty placeholder rows, one per saved watchlist entry
    private fun skeletondata() {
        App.ctx = context!!
        watchlist.clear()
        for (w in  (App.getprefsarray(context!!, Utils.watchlist))) {
            watchlist.add(Valuemodel())
        }
        adapter.settemplist(watchlist)
        adapter.notifyDataSetChanged()
    }

    override fun onresponse(response: String) {
        // An answer that comes after the fragment is detached is dropped.
        if (context == null) return
        // Malformed JSON makes JSONObject throw here, before the list is cleared.
        var obj=JSONObject(response)
        watchlist.clear()
        for (w in App.getprefsarray(context!!, Utils.watchlist)) {
            // optString gives "" when a saved entry is missing from the response, so the size
            // check below skips it.
            var value=obj.optString(w)
            // A value with 14 or more pipe-separated fields builds a row; one with 13 fields is
            // skipped.
            if(value.split("|").size>=14) {
                // Every script whose channel_name equals the key adds a row, so duplicate scripts
                // give duplicate rows, and rows follow the saved-entry order.
                for (script in App.scriptsarray) {
                    if (script.channel_name != null && script.channel_name == w) {
                        var valuemodel = Valuemodel(
                            script.channel_name!!,
                            script.short_name,
                            if (script.expiry == null) "  -  " else script.expiry!!,
                            obj.getString(w).split("|")
                        )
                        watchlist.add(valuemodel)
                    }
                }
            }
        }
        adapter.notifyDataSetChanged()
    }
    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Watchlist().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
    override fun onClick(v: View?) {
    }
}

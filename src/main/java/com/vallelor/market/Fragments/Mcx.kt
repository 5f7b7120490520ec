/*
 * Shows a live list of rows for the channels in App.mcxprocessedlist and keeps it current by
 * polling App.channelurl(). onViewCreated attaches the adapter to mcxlist, fills it with
 * placeholder rows, builds the slider tabs from App.mcxsortlist and sends the first request. Each
 * answer rebuilds mcxlist, refreshes the adapter and sends the next request, so polling runs until
 * the view is gone. Tapping a tab saves its index, cancels pending requests and starts polling
 * again, while tapping a row's image adds its channel to the stored watchlist or removes it.
 */
package com.vallelor.market.Fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallelor.market.Adapters.Mcx as McxAdapter
import com.vallelor.market.App
import com.vallelor.market.Model.Valuemodel
import com.vallelor.market.R
import com.vallelor.market.Services.Getcall
import com.vallelor.market.Utils
import interfaces.Get
import org.json.JSONObject

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Mcx : Fragment(), McxAdapter.ItemClickListener, Get, View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null
    private var viw: View? = null
    private val get: Get = this
    /**
     * The same list object is handed to the adapter, and since it is a val it is only cleared and
     * refilled, never replaced.
     */
    private val mcxlist: ArrayList<Valuemodel> = ArrayList()
    private lateinit var adapter: McxAdapter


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
        viw = inflater.inflate(R.layout.fragment_mcx, container, false)
        return viw;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(context)
        adapter = McxAdapter(context, mcxlist, view.findViewById<RecyclerView>(R.id.recycler))
        adapter.setClickListener(this)
        view.findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        skeletondata()
        addslider()
        Getcall.geturl(App.channelurl(), get)

    }

    // Fills the list with empty placeholder rows until real data arrives
    private fun skeletondata() {
        mcxlist.clear()
        App.mcxprocessedlist.forEach {
            mcxlist.add(Valuemodel())}
        // Each placeholder Valuemodel stands for one processed channel, so the rows already match
        // the count that a full answer would give.
        adapter.settemplist(mcxlist)
        adapter.notifyDataSetChanged()
    }


    private fun addslider() {
        App.mcxsortlist.forEach { it ->
            val vie = layoutInflater.inflate(R.layout.sliderviewtex, null)
            vie.findViewById<TextView>(R.id.text).text = it
            // The saved index defaults to 0, so on first launch the first tab is drawn as
            // selected.
            if (App.getprefs(context!!, Utils.mcxindex, 0) == App.mcxsortlist.indexOf(it)) {
                vie.findViewById<ConstraintLayout>(R.id.consta).background =
                    resources.getDrawable(R.drawable.sliderselected)
            } else {
                vie.findViewById<ConstraintLayout>(R.id.consta).background =
                    resources.getDrawable(R.drawable.sliderunselected)
            }
            // The tab's position becomes its view id, and onClick uses that id as a child index
            // into the group, which holds only these tabs in the same order.
            vie.id=App.mcxsortlist.indexOf(it)
            vie.tag = getString(R.string.futuretype)
            vie.setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.group).addView(vie)

        }
    }

    override fun onItemClick(view: View?, position: Int) {
        if (view is ImageView) {
            // The tag "active" marks a channel that is on the watchlist. A tap flips the tag,
            // swaps the image and writes the channel name into, or out of, the stored watchlist.
            if (view.getTag() == "active") {
                view.setTag("inactive");
                adapter.toggleimage(view)
                val list=App.getprefsarray(context!!,Utils.watchlist)
                list.remove(mcxlist.get(position).channelName)
                App.saveprefsarray(context!!,Utils.watchlist,list)

            } else {
                view.setTag("active");
                adapter.toggleimage(view)
                val list=App.getprefsarray(context!!,Utils.watchlist)
                list.add(mcxlist.get(position).channelName)
                App.saveprefsarray(context!!,Utils.watchlist,list)

            }


        }


    }


    override fun onresponse(response: String) {
        // An answer that comes after the view is gone is dropped, which ends this polling loop.
        if (view == null) return
        val data = JSONObject(response);
        mcxlist.clear()
        App.mcxprocessedlist.forEach {

            // A channel is shown only if its value splits into at least 14 pipe-separated fields.
            // A value with 14 parts gives a row, while one with 13 parts drops that channel from
            // this refresh. A channel name missing from the JSON makes getString throw
            // JSONException.
            if (data.getString(it.channel_name).split("|").size >= 14) {
                var r = Valuemodel(
                    it.channel_name!!,
                    it.short_name,
                    it.expiry!!,
                    data.getString(it.channel_name).split("|")
                )
 Log.d("chnam&shortname",it.channel_name+it.short_name)
                mcxlist.add(r)
            }
        }
        adapter.refresh(requireView().findViewById<RecyclerView>(R.id.recycler))
        // The next request goes out only after this answer has been handled, so there is never
        // more than one poll in flight from this path.
        Getcall.geturl(App.channelurl(), get)
    }

    // A failed answer queues the next request too, so one failure does not end the polling.
    override fun onerror() {
        if (view != null) Getcall.geturl(App.channelurl(), get)
    }

    fun callurl() {
        Getcall.geturl(App.channelurl(), get)

    }

    override fun onClick(view: View?) {
        if (view!!.tag != null) {
            if (view.tag == getString(R.string.futuretype)) {
                Log.d("Mcxkt", view.tag.toString())
                requireView().findViewById<LinearLayout>(R.id.group).children.forEach {

                    it.background = resources.getDrawable(R.drawable.sliderunselected)
                }
                requireView().findViewById<LinearLayout>(R.id.group).getChildAt(view.id)
                    .background = resources.getDrawable(R.drawable.sliderselected)
                // The new index is saved before App.scriptsegregator runs with the same context.
                App.saveprefs(context!!, Utils.mcxindex, view.id)
                App.scriptsegregator(context!!)
                // The filter returns true for every request, so every pending request in App.queue
                // is cancelled, not just this fragment's. This keeps an answer for the old tab
                // from overwriting the new one.
                App.queue.cancelAll { true }
                // Placeholder rows are shown until the first answer for the new selection arrives.
                skeletondata()
                Getcall.geturl(App.channelurl(), get)

            }
        }
    }

    companion object {

        /**
         * The two strings are stored in the arguments bundle, and onCreate reads them back into
         * param1 and param2.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Mcx().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}

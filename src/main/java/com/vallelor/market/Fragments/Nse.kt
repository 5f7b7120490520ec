/*
 * Shows a RecyclerView with one row per script in App.nseprocessedlist and keeps it current by
 * polling App.channelurl() through Getcall, with this fragment as the Get callback. onViewCreated
 * wires the adapter and fills placeholder rows, and callurl starts the polling and builds the
 * slider rows. Each response is parsed into nselist and refreshed into the adapter, and then the
 * same URL is requested again. Tapping a group or sector slider saves the chosen index, cancels
 * queued requests and restarts the fetch, while tapping a row's image adds or removes its channel
 * name in the saved watchlist.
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

import com.vallelor.market.App
import com.vallelor.market.Model.Valuemodel
import com.vallelor.market.R
import com.vallelor.market.Services.Getcall
import com.vallelor.market.Utils

import interfaces.Get

import org.json.JSONObject

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class Nse : Fragment(),com.vallelor.market.Adapters.Nse.ItemClickListener,Get, View.OnClickListener {
    private var param1: String? = null
    private var param2: String? = null
    private var viw: View? = null
    /**
     * Passed to every Getcall.geturl call so that onresponse and onerror on this fragment receive
     * the answer.
     */
    private val get: Get = this
    private lateinit var adapter: com.vallelor.market.Adapters.Nse
    /**
     * The same list object is given to the adapter at construction and through settemplist, and it
     * is cleared and refilled in place on each reload.
     */
    private var nselist: ArrayList<Valuemodel> = ArrayList()

    companion object {

        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            Nse().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }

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
        viw = inflater.inflate(R.layout.fragment_nse, container, false)
        return viw
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager =
            LinearLayoutManager(context)
        adapter = com.vallelor.market.Adapters.Nse(
            context,
            nselist,
            requireView().findViewById<RecyclerView>(R.id.recycler)
        )
        adapter.setClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = adapter
        skeletondata()

    }

    /**
     * Puts one empty Valuemodel per script into the list, so 5 scripts show 5 blank rows until the
     * first response replaces them.
     */
    private fun skeletondata() {
        nselist.clear()
        for (script in App.nseprocessedlist) {
            nselist.add(Valuemodel())
        }
        adapter.settemplist(nselist)
        adapter.notifyDataSetChanged()

    }


    /**
     * Only ImageView clicks count, and the view's tag holds the toggle state: "active" removes the
     * row's channel name from the stored watchlist, and anything else, including no tag, sets
     * "active" and adds it.
     */
    override fun onItemClick(view: View?, position: Int) {
        if (view is ImageView) {
            if (view.tag == "active") {
                view.tag = "inactive"
                adapter.toggleimage(view)
                val list = App.getprefsarray(context!!, Utils.watchlist)
                list.remove(nselist.get(position).channelName)
                App.saveprefsarray(context!!, Utils.watchlist, list)

            } else {
                view.tag = "active"
                adapter.toggleimage(view)
                val list = App.getprefsarray(context!!, Utils.watchlist)
                list.add(nselist.get(position).channelName)
                App.saveprefsarray(context!!, Utils.watchlist, list)
            }

        }
    }

    override fun onresponse(response: String) {
        // An answer that comes after the view is gone is dropped, which ends this polling loop.
        if (view == null) return
        // JSONObject.getString throws when a channel name is missing from the response, which
        // leaves onresponse before the refresh and before the next request is queued.
        val jobjec = JSONObject(response)
        Log.d("onresponseNSE", response)

        nselist.clear()



        for (script in App.nseprocessedlist) {
            val splitcheck = jobjec.getString(script.channel_name).split("|")
            // Rows with fewer than 14 pipe-separated fields are dropped, so "a|b|c" (3 fields)
            // adds nothing and nselist can end up shorter than the script list.
            if (splitcheck.size >= 14) {

                val temp = Valuemodel(
                    script.channel_name!!,
                    script.short_name,
                    script.expiry ?: "  -  ",
                    jobjec.getString(script.channel_name).split("|")
                )



                nselist.add(temp)

            }

        }

        adapter.refresh(requireView().findViewById<RecyclerView>(R.id.recycler))
        // Each response immediately requests the channel data again, so the fetch keeps repeating
        // until the queue is cancelled in onClick or the view is gone.
        Getcall.geturl(App.channelurl(), get)

    }

    // A failed answer queues the next request too, so one failure does not end the polling.
    override fun onerror() {
        if (view != null) Getcall.geturl(App.channelurl(), get)
    }


    /**
     * Starts the first fetch and builds the sliders; updatesliders uses requireView, so this needs
     * the view to exist.
     */
    fun callurl() {
        Getcall.geturl(App.channelurl(), get)
        updatesliders()
    }

    private fun updatesliders() {
        //slider updation
        if (requireView().findViewById<LinearLayout>(R.id.group).childCount > 0) {
            requireView().findViewById<LinearLayout>(R.id.group).removeAllViews()
            requireView().findViewById<LinearLayout>(R.id.sector).removeAllViews()
        }
        for (gp in App.grouplist) {
            val view = layoutInflater.inflate(R.layout.sliderviewtex, null)
            view.findViewById<TextView>(R.id.text).setText(gp)
            // The slider whose index equals the saved preference is highlighted, and the default
            // of 0 highlights the first entry when nothing is saved.
            if (App.getprefs(context!!, Utils.groupsindex, 0) == App.grouplist.indexOf(gp)) {
                view.findViewById<ConstraintLayout>(R.id.consta).background =
                    resources.getDrawable(R.drawable.sliderselected)
            } else {
                view.findViewById<ConstraintLayout>(R.id.consta).background =
                    resources.getDrawable(R.drawable.sliderunselected)
            }
            // The id is the entry's list index, which onClick uses with getChildAt to find the
            // same slider again.
            view.id = App.grouplist.indexOf(gp)
            view.tag = getString(R.string.grp)
            view.setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.group).addView(view)
        }

        for (gp in App.sectorlist) {
            val view = layoutInflater.inflate(R.layout.sliderviewtex, null)
            view.findViewById<TextView>(R.id.text).setText(gp)
            if (App.getprefs(context!!, Utils.sectorindex, 0) == App.sectorlist.indexOf(gp)) {
                view.findViewById<ConstraintLayout>(R.id.consta).background =
                    resources.getDrawable(R.drawable.sliderselected)
            } else {
                view.findViewById<ConstraintLayout>(R.id.consta).background =
                    resources.getDrawable(R.drawable.sliderunselected)
            }
            view.id = App.sectorlist.indexOf(gp)
            view.tag = getString(R.string.sect)
            view.setOnClickListener(this)
            requireView().findViewById<LinearLayout>(R.id.sector).addView(view)
        }


    }

    override fun onClick(view: View?) {
        // For the sliders built in updatesliders, a tag equal to the grp string takes this branch
        // and a sect tag takes the next one.
        if (view!!.tag != null == (view.tag == getString(R.string.grp))) {
            for (child in requireView().findViewById<LinearLayout>(R.id.group).children) {
                child.background = resources.getDrawable(R.drawable.sliderunselected)
            }
            requireView().findViewById<LinearLayout>(R.id.group).getChildAt(view.id).background =
                resources.getDrawable(R.drawable.sliderselected)
            App.saveprefs(context!!, Utils.groupsindex, view.id)
            App.scriptsegregator(context!!)
            // Every queued request is cancelled before the new fetch, so an answer for the old
            // selection cannot arrive and start a second polling loop.
            App.queue.cancelAll { true }
            // Resets the rows to blank placeholders for the new selection before its first
            // response arrives.
            skeletondata()
            Getcall.geturl(App.channelurl(), get)
        } else if (view.tag != null == (view.tag == getString(R.string.sect))) {
            for (child in requireView().findViewById<LinearLayout>(R.id.sector).children) {
                child.background = resources.getDrawable(R.drawable.sliderunselected)
            }
            requireView().findViewById<LinearLayout>(R.id.sector).getChildAt(view.id).background =
                resources.getDrawable(R.drawable.sliderselected)
            // Same steps as the group branch, but for the sector row, with the index stored under
            // Utils.sectorindex.
            App.saveprefs(context!!, Utils.sectorindex, view.id)
            App.scriptsegregator(context!!)
            App.queue.cancelAll { true }
            skeletondata()
            Getcall.geturl(App.channelurl(), get)
        }

    }
}

package com.vallelor.market.Activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.vallelor.market.App
import com.vallelor.market.Fragments.Mcx
import com.vallelor.market.Fragments.Nse
import com.vallelor.market.Fragments.Watchlist
import com.vallelor.market.R
import com.vallelor.market.Services.Getcall
import com.vallelor.market.Utils
import interfaces.Get

/**
 * The launcher: loads the script master, then shows the MCX, NSE and Watchlist screens as tabs.
 */
class Main : AppCompatActivity(), Get, View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        for (tab in listOf(R.id.mcx, R.id.nse, R.id.watch)) findViewById<View>(tab).setOnClickListener(this)
        Getcall.geturl(App.scripsjson(), this)
    }

    override fun onresponse(response: String) {
        App.scriptparser(response)
        App.scriptsegregator(this)
        show(Utils.MCX, Mcx())
    }

    /** Stops the shown screen's polling, then shows and starts the tapped one. */
    override fun onClick(view: View?) {
        App.queue.cancelAll { true }
        when (view!!.id) {
            // Mcx starts polling by itself when its view is created.
            R.id.mcx -> show(Utils.MCX, Mcx())
            R.id.nse -> show(Utils.NSE, Nse()).callurl()
            // Watchlist builds its rows when its view is created, so it is made anew each time.
            else -> show(Utils.WATCH, Watchlist()).callurl()
        }
    }

    private fun <T : Fragment> show(type: String, fragment: T): T {
        App.type = type
        App.active = fragment
        supportFragmentManager.beginTransaction().replace(R.id.screen, fragment).commitNow()
        return fragment
    }
}

/*
 * Sends an HTTP GET through the shared Volley queue in App and passes the raw body text, or the
 * failure, to a Get callback. The last requested URL is kept in a companion field that every call
 * shares.
 */
package com.vallelor.market.Services

import android.util.Log

import com.vallelor.market.App
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

import interfaces.Get

class Getcall {
    companion object {

        /**
         * This field is lateinit, so reading it before the first geturl call throws.
         */
        lateinit var url: String

        @JvmStatic
        fun geturl(url: String, get: Get) {
            this.url = url
            Log.d("geturl", url)

            // Request a string response
            val stringReq = StringRequest(Request.Method.GET, this.url,
                Response.Listener<String> { response: String ->
                    get.onresponse(response)
                },
                Response.ErrorListener {
                    Log.d("Lag_Gaye", "it.printStackTrace()");
                    it.printStackTrace();
                    get.onerror()
                },
            )
            // Results arrive asynchronously, and geturl returns before either callback runs.
            App.queue.add(stringReq)
        }

    }

}

package com.vallelor.market

class Utils {
    companion object {
        val scheme = "Http"
        val api = "api"
        /** Hosts of the script master and the quote feed; runs and tests point them elsewhere. */
        var scripshost = "data.quotes.example"
        var feedhost = "203.0.113.10:4000"
        /**
         * These exchange names are compared with Scriptsmodel.exchange and with App.type.
         */
        val MCX = "MCX"
        val NSE = "NSE"
        val WATCH = "WATCH"
        val nul = "null"
        val near = "Near"
        ////Shared Preferences////
        val groupsindex = "groupsindex"
        val mcxindex = "mcxindex"
        val sectorindex = "sectorindex"
        val watchlist = "watchlist"
    }
}

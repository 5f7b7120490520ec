/*
 * Holds one script's descriptive fields as mutable properties that are set after the empty
 * constructor runs. The nullable fields start as null, while reading any lateinit field before it
 * is assigned throws UninitializedPropertyAccessException.
 */
package com.vallelor.market.Model

import java.util.ArrayList

class Scriptsmodel() {
    /**
     * Matched against saved watchlist keys when the watchlist fragment handles a response; a null
     * name never matches.
     */
    var  channel_name:String? = null
     lateinit  var  company_name:String
    var  exchange:String? = null
     lateinit var  expiry_indicator:String
     lateinit var  has_options:String
     lateinit var  id:String
     lateinit var  market_cap:String
     lateinit var  market_type:String
     lateinit var  near_month_options:String
     lateinit var  precision:String
     lateinit var  short_expiry:String
     lateinit var  short_name:String
     lateinit var  trackable_name:String
     lateinit var  trackable_type:String
     lateinit var  watchlist_visible:String
     lateinit var name:String
    lateinit var regular_lot:String
    var expiry:String?=null
    var expiry_month:String?=null
    var has_futures:String?=null
    var type:String?=null
    var priority:Int?=null
    lateinit var sectors:ArrayList<String>
    lateinit var groups:ArrayList<String>
    lateinit var keywords:ArrayList<String>
    lateinit var trackable_id:String
     lateinit var segment:String
    lateinit var trading_symbol:String
    lateinit var  trackable_alias:String



}

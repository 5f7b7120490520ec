/*
 * Holds an email, an IMEI string and a creation Timestam.
 */
package com.vallelor.market.Model

class Firebase{
     lateinit var email:String
     lateinit var imei:String
     lateinit var timestampCreated:Timestam
    constructor(){

    }

}

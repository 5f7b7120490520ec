/*
 * Holds a single Long timestamp, zero until it is assigned.
 */
package com.vallelor.market.Model

class Timestam{
    constructor(){

    }
     var timestamp: Long = 0
}

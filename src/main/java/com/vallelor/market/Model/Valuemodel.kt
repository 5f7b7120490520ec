/*
 * Holds one market quote as strings: a short name, a reformatted expiry, a channel name and
 * fourteen price, order and volume fields. The no-argument constructor leaves every default in
 * place. The other constructor copies the names, converts the expiry and reads the quote fields
 * from a positional list. It never converts those fields to numbers: empty entries get a fallback
 * text and all other text is kept exactly as given.
 */
package com.vallelor.market.Model

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class Valuemodel {

    /**
     * Defaults are "0.0" for each quote field and empty for channelName; the four-argument
     * constructor overwrites all of them.
     */
    var name: String = "0.0"
    var expiry: String = "0.0"
    var price: String = "0.0"
    var change: String = "0.0"
    var pchange: String = "0.0"
    var open: String = "0.0"
    var high: String = "0.0"
    var low: String = "0.0"
    var close: String = "0.0"
    var askprice: String = "0.0"
    var bidprice: String = "0.0"
    var buyers: String = "0.0"
    var sellers: String = "0.0"
    var oi: String = "0.0"
    var volume: String = "0.0"
    var atp: String = "0.0"
    var channelName: String = ""

    constructor()

    @Throws(ParseException::class)
    constructor(
        channelname: String,
        shortName: String,
        expiry: String,
        data: List<String>
    ) {
        channelName = channelname
        name = shortName
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd")
        // Only the exact text "  -  " is kept as it is. Any other expiry must parse as yyyy-MM-dd,
        // or a ParseException leaves the constructor. It is then written as a short month name and
        // the day, in the default locale.
        if (expiry != "  -  ") {
            val date: Date = dateFormatter.parse(expiry)
            val dateFormatter2 = SimpleDateFormat("MMM-dd")
            this.expiry = dateFormatter2.format(date)
        } else {
            this.expiry = expiry
        }

        // Position fixes the meaning: index 0 is price and index 13 is atp, so data needs at least
        // 14 entries or indexing throws. Each empty entry becomes "0.00".
        price = when (data[0]) {
            "" -> "0.00"
            else -> data[0]
        }
        change = when (data[1]) {
            "" -> "0.00"
            else -> data[1]
        }
        pchange = when (data[2]) {
            "" -> "0.00"
            else -> data[2]
        }
        open = when (data[3]) {
            "" -> "0.00"
            else -> data[3]
        }
        high = when (data[4]) {
            "" -> "0.00"
            else -> data[4]
        }
        low = when (data[5]) {
            "" -> "0.00"
            else -> data[5]
        }
        close = when (data[6]) {
            "" -> "0.00"
            else -> data[6]
        }
        askprice = when (data[7]) {
            "" -> "0.00"
            else -> data[7]
        }
        bidprice = when (data[8]) {
            "" -> "0.00"
            else -> data[8]
        }
        // Buyers and sellers fall back to "0", without decimals, unlike the other fields.
        buyers = when (data[9]) {
            "" -> "0"
            else -> data[9]
        }
        sellers = when (data[10]) {
            "" -> "0"
            else -> data[10]
        }
        oi = when (data[11]) {
            "" -> "0.00"
            else -> data[11]
        }
        volume = when (data[12]) {
            "" -> "0.00"
            else -> data[12]
        }
        atp = when (data[13]) {
            "" -> "0.00"
            else -> data[13]
        }
    }

}

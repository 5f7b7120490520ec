package com.vallelor.market.Model

import java.util.ArrayList

/**
 * A price-history answer; only t, the bar times in Unix seconds, is read. It stays empty when the
 * answer has no t.
 */
class McxDatatest() {
    var t: ArrayList<Long> = ArrayList()
}

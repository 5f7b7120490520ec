package com.vallelor.market.Activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.vallelor.market.App
import com.vallelor.market.Model.McxDatatest
import com.vallelor.market.R
import com.vallelor.market.Services.Getcall
import com.google.gson.Gson
import interfaces.Get
import java.text.SimpleDateFormat
import java.util.Calendar

class Teptest : AppCompatActivity(), Get {
    private val get: Get = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teptest)
        Getcall.geturl(App.tepurl,get)
    }

    override fun onresponse(response: String) {
        // Parses the whole response into McxDatatest and keeps only its t list; each entry is
        // printed to standard output, not to the view.
        Gson().fromJson(response,McxDatatest::class.java).t.forEach {
            print(it)
        }
    }

    /**
     * The pattern follows SimpleDateFormat rules and uses the device's default locale and time
     * zone.
     */
    fun getDate(milliSeconds: Long, dateFormat: String): String {
        // Create a DateFormatter object for displaying date in specified format.
        val formatter = SimpleDateFormat(dateFormat)

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        val calendar = Calendar.getInstance()
        // Milliseconds are counted from the Unix epoch, so 0 gives the epoch instant shown in
        // local time.
        calendar.timeInMillis = milliSeconds
        return formatter.format(calendar.getTime())
    }
}

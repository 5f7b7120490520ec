package com.vallelor.market

import android.os.Looper
import androidx.lifecycle.Lifecycle
import com.vallelor.market.Activities.Teptest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TeptestTest {
    @Test
    fun launchesUnderTheRealApp() {
        assertTrue(RuntimeEnvironment.getApplication() is App)
        App.tepurl = "http://127.0.0.1:9/history"
        val activity = Robolectric.buildActivity(Teptest::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(App.queue)
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
    }
}

package com.ixnelio.benjaxian

import android.app.Activity
import com.ixnelio.benjaxian.view.splash.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The start command (build/start.sh): BaseApp, the launcher SplashActivity, then the screen it opens. */
class AppStart : AppTest() {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        println("API stand-in: ${server.url()}")
        println("Screen reached: ${screen.javaClass.simpleName}")
    }
}

package com.ixnelio.benjaxian

import android.app.Activity
import org.junit.Test

/** The start command (build/start.sh): BaseApp, the launcher SplashActivity, then the screen it opens. */
class AppStart : AppTest() {
    @Test
    fun start() {
        val screen = launchFromSplash<Activity>()
        println("API stand-in: ${server.url()}")
        println("Screen reached: ${screen.javaClass.simpleName}")
    }
}

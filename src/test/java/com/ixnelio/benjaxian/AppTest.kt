package com.ixnelio.benjaxian

import android.app.Activity
import android.os.Looper
import apiserver.ApiServer
import app.log.ActivityStack
import app.log.PrefsStore
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.file.Files

/**
 * Base of the app's tests: one stand-in API server for the whole run (ApiFactory reads its URL
 * once), and the process-wide state that a real app loses with its process cleared after each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val files: File = Files.createTempDirectory("api-files").toFile()
        val server = ApiServer(0, "603", files).also { System.setProperty("api.base.url", it.url()) }
    }

    init {
        server.url()
    }

    @After
    fun clearProcessState() {
        ActivityStack.finishAll()
        PrefsStore.instance.getPreferences().edit().clear().commit()
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun startedBy(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
}

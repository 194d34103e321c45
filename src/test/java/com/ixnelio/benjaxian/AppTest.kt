package com.ixnelio.benjaxian

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import apiserver.ApiServer
import app.log.ActivityStack
import app.log.PrefsStore
import app.permission.PermissionFragment
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.view.main.MainWebActivity
import com.ixnelio.benjaxian.view.splash.SplashActivity
import com.ixnelio.benjaxian.webview.JSMethod
import com.tencent.smtt.sdk.WebView
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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
        val server = ApiServer(0, "602", files).also { System.setProperty("api.base.url", it.url()) }
    }

    init {
        server.url()
    }

    @After
    fun clearProcessState() {
        ActivityStack.finishAll()
        PrefsStore.instance.getPreferences().edit().clear().commit()
        // FileProvider keeps the roots of the first data folder it saw; each test has a new one
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        PermissionFragment.requiredPermissions.retainAll(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    /** A token stored by an earlier run of the app, which BaseApp restores on create. */
    fun storeToken(token: String) {
        PrefsStore.instance.putString("token", token)
        BaseApp.getInstance().onCreate()
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    fun waitFor(what: String = "condition", seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Lets background work run for a while, then runs what it posted to the main looper. */
    fun settle() {
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun startedBy(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /** The app's start: BaseApp, the launcher SplashActivity, then the screen that it opens. */
    fun <T : Activity> launchFromSplash(): T {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor { splash.isFinishing }
        return open(shadowOf(splash).nextStartedActivity)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()

    /** MainWebActivity as the app opens it with a stored token, its page loaded and its update check answered. */
    fun openMain(): MainWebActivity {
        storeToken("stored-token")
        return launchFromSplash<MainWebActivity>().also { main ->
            loadedUrl(main)
            waitFor("the update answer") { main.createViewModel().loadingLiveData.value == false }
        }
    }

    /** MainWebActivity's X5 WebView, once the SDK has set it up. */
    fun web(main: Activity): WebView {
        val container = main.findViewById<FrameLayout>(R.id.webContainer)
        waitFor("the web view") { container.childCount > 0 }
        return container.getChildAt(0) as WebView
    }

    fun page(main: Activity) = shadowOf(web(main).view as android.webkit.WebView)

    fun loadedUrl(main: Activity): String? = page(main).lastLoadedUrl

    /** The object that the page calls as JSMethod. */
    fun js(main: Activity) = page(main).getJavascriptInterface("JSMethod") as JSMethod

    fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    fun writePng(file: File, width: Int = 800, height: Int = 1200) = file.outputStream().use {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }
}

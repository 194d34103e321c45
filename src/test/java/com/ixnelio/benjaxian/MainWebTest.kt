/*
 * Exercises the main web screen through its WebView client, the page's shadow and the bridge
 * object from js(). It checks the loading dialog and script injection per page load, back
 * navigation, saving a data-URL PNG to the gallery, logging out from a stacked screen and closing
 * only the top screen.
 */
package com.ixnelio.benjaxian

import android.Manifest
import android.provider.MediaStore
import android.util.Base64
import app.log.PrefsStore
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.view.login.LoginActivity
import com.ixnelio.benjaxian.view.main.MainWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MainWebTest : AppTest() {
    /** A second screen on top, as the page opens one through MainWebActivity.start. */
    private fun openAnother(main: MainWebActivity): MainWebActivity {
        MainWebActivity.start(main, "https://m.app-home.example/detail", false)
        return open<MainWebActivity>(shadowOf(main).nextStartedActivity).also { loadedUrl(it) }
    }

    @Test
    fun homePageLoadsWithTokenShowsLoadingInjectsNativeApiOncePerPageAndGoesBack() {
        val main = openMain()
        assertEquals("https://m.app-home.example?token=stored-token", loadedUrl(main))

        val web = web(main)
        // A page start must show the loading dialog, and the matching finish must hide it.
        web.webViewClient.onPageStarted(web, "https://m.app-home.example", null)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        web.webViewClient.onPageFinished(web, "https://m.app-home.example")
        waitFor { !ShadowDialog.getLatestDialog().isShowing }
        val script = main.assets.open("NativeApi.js").reader().readText()
        // Finishing a page injects the NativeApi.js asset by evaluating its full text.
        assertEquals(script, page(main).lastEvaluatedJavascript)
        // Marks the last evaluated script, so the next check can tell whether a finish without a
        // new start injects again.
        web.view.let { it as android.webkit.WebView }.evaluateJavascript("after", null)
        web.webViewClient.onPageFinished(web, "https://m.app-home.example/next")
        assertEquals("after", page(main).lastEvaluatedJavascript)
        // A fresh start rearms injection, so its finish evaluates the asset once more.
        web.webViewClient.onPageStarted(web, "https://m.app-home.example/next", null)
        web.webViewClient.onPageFinished(web, "https://m.app-home.example/next")
        assertEquals(script, page(main).lastEvaluatedJavascript)

        // Back goes back in the WebView while it can, and closes the screen only when it cannot.
        page(main).setCanGoBack(true)
        main.onBackPressed()
        assertEquals(1, page(main).goBackInvocations)
        assertFalse(main.isFinishing)
        page(main).setCanGoBack(false)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun savePhotoPutsThePngIntoTheGallery() {
        // Registers MediaStoreStandIn under the MediaStore authority so the gallery insert lands
        // in its rows.
        val media = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = openMain()
        // A real 4x4 PNG, read back as bytes to build the data URL a page would send.
        val png = File(main.cacheDir, "page.png").also { writePng(it, 4, 4) }.readBytes()

        js(main).savePhoto("data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP))
        waitFor { toast()?.startsWith("保存到系统相册") == true }
        val row = media.rows.single()
        assertEquals("DCIM/example", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertTrue(File(row.getAsString(MediaStore.MediaColumns.DATA)).length() > 0)

        // A null argument is answered with the download-failed toast.
        js(main).savePhoto(null)
        assertEquals("图片下载失败请重新保存", toast())
    }

    @Test
    fun loginOutClosesEveryScreenClearsTheTokenAndOpensLogin() {
        val main = openMain()
        val top = openAnother(main)
        js(top).loginOut()
        // Logging out from the top screen finishes both screens, not just the caller.
        assertTrue(main.isFinishing && top.isFinishing)
        assertEquals("", PrefsStore.instance.getString("token"))
        assertNull(BaseApp.getInstance().token)
        assertEquals(LoginActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun finishBackClosesTheTopScreenOnly() {
        val main = openMain()
        val top = openAnother(main)
        js(top).changeStatusBarWhite(true)
        js(top).finishBack()
        assertTrue(top.isFinishing)
        assertFalse(main.isFinishing)
    }
}

/*
 * Runs the update flow against the test server: a newer version shows a dialog whose confirm
 * downloads the APK into cache/apkDownload and starts the install intent through the FileProvider.
 * Other tests drive UpdateFragment's download directly, against loopback port 1 and against a
 * server that needs about seventeen seconds, and check that no dialog appears without a newer
 * version.
 */
package com.ixnelio.benjaxian

import android.Manifest
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import app.update.UpdateFragment
import com.ixnelio.benjaxian.services.UpdateService
import com.ixnelio.benjaxian.view.main.MainWebActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.random.Random

class UpdateTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Resets the server to 602 after each test, which the last test relies on to see no newer
     * version.
     */
    @After
    fun noNewerVersion() = server.setLatestVersion("602")

    /** The host starts the service that UpdateFragment binds. */
    private fun hostBindsUpdateService() {
        val service = Robolectric.buildService(UpdateService::class.java).create().get()
        // bindService for UpdateService is answered with this service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, UpdateService::class.java), service.onBind(Intent()))
    }

    @Test
    fun newerVersionIsOfferedDownloadedAndInstalled() {
        server.setLatestVersion("603")
        // Named after version 603 because the server points the download at
        // files/app-<version>.apk; seed 7 makes the 40,000 bytes repeatable.
        val apk = File(files, "app-603.apk").apply { writeBytes(Random(7).nextBytes(40_000)) }
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        hostBindsUpdateService()
        // With a stored token the splash screen goes on to the main screen, where the update
        // dialog is awaited.
        storeToken("stored-token")
        val main = launchFromSplash<MainWebActivity>()

        waitFor("the update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Title and message both carry the version the server published.
        assertEquals("新版升级提醒（603）", shadowOf(dialog).title)
        assertEquals("版本 603 已发布", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitFor("the install intent") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(app).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        // The APK is handed out as a content URI of the app's FileProvider over cache/apkDownload,
        // and its bytes match the served file.
        assertEquals("content://com.ixnelio.benjaxian.fileprovider/cache/apkDownload/com.ixnelio.benjaxian.apk", install.data.toString())
        assertArrayEquals(apk.readBytes(), File(app.cacheDir, "apkDownload/com.ixnelio.benjaxian.apk").readBytes())
        waitFor("UpdateFragment to go") { main.supportFragmentManager.findFragmentByTag("UpDateFragment") == null }
    }

    @Test
    fun downloadThatCannotConnectEndsWithDownloadCompleteAndAToast() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        hostBindsUpdateService()
        val main = openMain()
        // Port 1 on loopback, where the connection is expected to fail.
        UpdateFragment.showDownloadFragment(main.supportFragmentManager, "http://127.0.0.1:1/app.apk")
        waitFor("UpdateFragment to go") {
            main.supportFragmentManager.findFragmentByTag("UpDateFragment") == null && toast() != null
        }
    }

    @Test
    fun downloadThatTakesLongerThanFifteenSecondsIsInstalled() {
        val slow = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        slow.createContext("/app.apk") { exchange ->
            exchange.responseHeaders.set("Content-Type", "application/vnd.android.package-archive")
            exchange.sendResponseHeaders(200, 17)
            // Sends bytes 0 to 16, one per second, so the download takes about 17 seconds.
            exchange.responseBody.use { out -> repeat(17) { out.write(it); out.flush(); Thread.sleep(1000) } }
        }
        slow.start()
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        hostBindsUpdateService()
        val main = openMain()
        UpdateFragment.showDownloadFragment(main.supportFragmentManager, "http://127.0.0.1:${slow.address.port}/app.apk")
        // A wider limit of 30 for the slow download.
        waitFor("the install intent", 30) { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        slow.stop(0)
        assertArrayEquals(ByteArray(17) { it.toByte() }, File(app.cacheDir, "apkDownload/com.ixnelio.benjaxian.apk").readBytes())
    }

    @Test
    fun noDialogWithoutANewerVersion() {
        openMain()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}

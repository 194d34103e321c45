/*
 * Checks the device rating through the app's start and through each sub-score alone. Two tests
 * launch from splash to the login screen and use what the reporter stored in the apm preferences.
 * The others set one input and check the tier that score returns: storage sizes, display metrics,
 * total memory on the shadow ActivityManager, or a folder's modified time.
 */
package com.ixnelio.benjaxian

import android.app.ActivityManager
import android.content.Context
import android.opengl.GLSurfaceView
import android.view.ViewGroup
import app.device.DataAgeScore
import app.device.DisplayScore
import app.device.RamScore
import app.device.StorageScore
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

class DeviceScoreTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()

    private fun apm() = app.getSharedPreferences("apm", Context.MODE_PRIVATE)

    @Test
    fun initUMStoresTheWeightedScoreThenAnswersFromStoredNames() {
        // With no stored token the start ends on the login screen. By then DEVICE_SCORE must match
        // getDeviceScore and lie in 1 to 100, and loadCachedScore must answer false.
        launchFromSplash<LoginActivity>()
        val reporter = BaseApp.getInstance().deviceScoreReporter
        val score = apm().getInt("DEVICE_SCORE", -1)
        assertEquals(reporter.getDeviceScore(), score)
        assertTrue(score in 1..100)
        assertFalse(reporter.loadCachedScore())

        // Names fed straight to the reporter must land under the four keys BaseApp's listener
        // writes. With them stored and DEVICE_SCORE set to 42, loadCachedScore must answer true
        // and leave 42 in place.
        reporter.onGpuInfo("ARM", "Mali-G78")
        reporter.onCpuInfo("Qualcomm", "AArch64")
        assertEquals(listOf("ARM", "Mali-G78", "Qualcomm", "AArch64"),
            listOf("GPU_NAME", "GPU_BRAND", "CPU_NAME", "CPU_BRAND").map { apm().getString(it, null) })
        apm().edit().putInt("DEVICE_SCORE", 42).commit()
        assertTrue(reporter.loadCachedScore())
        assertEquals(42, apm().getInt("DEVICE_SCORE", -1))
    }

    @Test
    fun fetchGpuInfoAsksForTheNamesOnlyWhileEitherIsEmpty() {
        val login = launchFromSplash<LoginActivity>()
        val reporter = BaseApp.getInstance().deviceScoreReporter
        val decor = login.window.decorView as ViewGroup
        // Counts only GLSurfaceViews attached directly to the decor view, where fetchGpuInfo is
        // expected to add one.
        fun glViews() = (0 until decor.childCount).count { decor.getChildAt(it) is GLSurfaceView }
        reporter.fetchGpuInfo(login)
        assertEquals(1, glViews())
        // With both hardware-info fields filled, a second call must add no further GL view, so the
        // count stays 1.
        reporter.hardwareInfo.h = "ARM"
        reporter.hardwareInfo.i = "Mali-G78"
        reporter.fetchGpuInfo(login)
        assertEquals(1, glViews())
    }

    @Test
    fun storageAndDisplayScoreTiers() {
        fun storage(total: Int, free: Int) = StorageScore().apply { totalStorageGB = total; availableStorageGB = free }.score()
        assertEquals(10, storage(256, 210))
        assertEquals(4, storage(64, 6))
        assertEquals(6, storage(0, 0))
        assertEquals(5, storage(3, 3))

        fun display(density: Float, width: Int, height: Int) =
            DisplayScore().apply { displayDensity = density; displayPixelWidth = width; displayPixelHeight = height }.score()
        assertEquals(8, display(2.75f, 1080, 2400))
        // The same density and pixel count in landscape order still gives 8. Density 1.0 at that
        // size drops to 4, and a zero width gives 5.
        assertEquals(8, display(3.0f, 1920, 1080))
        assertEquals(4, display(1.0f, 1920, 1080))
        assertEquals(10, display(3.6f, 4096, 2160))
        assertEquals(5, display(2.0f, 0, 1080))
    }

    @Test
    fun ramIsRoundedUpToWholeGigabytesBeforeScoring() {
        fun ram(totalMb: Long): Pair<Long, Int> {
            // Memory is set before RamScore is built, so the new instance sees the chosen total;
            // for example, 3700 MB comes back as 4096 MB with score 9.
            shadowOf(app.getSystemService(ActivityManager::class.java))
                .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = totalMb * 1024 * 1024 })
            return RamScore().let { it.totalRamMb to it.score() }
        }
        assertEquals(4096L to 9, ram(3700))
        assertEquals(5120L to 9, ram(4096))
        assertEquals(6144L to 10, ram(5800))
        assertEquals(512L to 1, ram(300))
        assertEquals(256L to 8, ram(100))
    }

    @Test
    fun dataAgeScoreFallsWithTheDataFolderAge() {
        val folder = File("/sdcard/Android")
        val created = !folder.exists() && folder.mkdirs()
        try {
            fun ageScore(months: Long): Int {
                // months is a Long, so the product can't overflow: 120 months is 311,040,000,000
                // ms, far past the Int limit.
                folder.setLastModified(System.currentTimeMillis() - months * 30 * 24 * 3600 * 1000)
                return DataAgeScore().score()
            }
            assertEquals(10, ageScore(0))
            assertEquals(8, ageScore(12))
            assertEquals(0, ageScore(60))
            assertEquals(5, ageScore(120))
        } finally {
            // Deletes only what the test made. The parent goes only if it is then empty, since
            // File.delete fails on a folder that isn't empty.
            if (created) {
                folder.delete()
                folder.parentFile!!.delete()
            }
        }
    }
}

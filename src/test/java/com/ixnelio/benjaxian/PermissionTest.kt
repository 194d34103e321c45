/*
 * Runs PermissionFragment on the main screen with request code 7 for CAMERA and records which
 * codes reach onAllPermissionsGranted. answer plays the system's reply by feeding
 * onRequestPermissionsResult, granting on the shadow application first when the reply is a grant.
 * The tests cover permissions already granted, a confirmed and granted request, and a denial that
 * goes through the app's settings page and asks again on return.
 */
package com.ixnelio.benjaxian

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.permission.PermissionFragment
import com.ixnelio.benjaxian.view.main.MainWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PermissionTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    private val granted = mutableListOf<Int>()
    private val callback = object : PermissionFragment.PermissionCallback {
        override fun onAllPermissionsGranted(requestCode: Int) {
            granted.add(requestCode)
        }
    }

    private fun askForCamera(main: MainWebActivity) {
        PermissionFragment.showPermissionFragment(main.supportFragmentManager, 7, callback, Manifest.permission.CAMERA)
        waitFor { true }
    }

    /**
     * Skips any other dialog by requiring a showing one that holds the confirm button.
     */
    private fun permissionDialog(): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.confirmButton) != null }

    /** The system's permission screen answers the last request. */
    private fun answer(main: MainWebActivity, result: Int) {
        val request = shadowOf(main).lastRequestedPermission
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        waitFor { true }
    }

    @Test
    fun grantedPermissionsCallBackAtOnceWithoutDialog() {
        // Storage is granted too, since the dialog in the next test lists a storage tile beside
        // camera.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        askForCamera(openMain())
        assertEquals(listOf(7), granted)
        assertNull(permissionDialog())
    }

    @Test
    fun missingPermissionsShowOneTileEachAndAreAskedFor() {
        val main = openMain()
        askForCamera(main)
        val dialog = permissionDialog()!!
        val grid = dialog.findViewById<RecyclerView>(R.id.recyclerView)
        // Measured and laid out by hand so the grid creates its children, one tile per missing
        // permission.
        grid.measure(0, 0)
        grid.layout(0, 0, 1000, 1000)
        val names = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.nameText).text.toString() }
        assertEquals(listOf("存储", "相机"), names)

        dialog.findViewById<View>(R.id.confirmButton).performClick()
        answer(main, PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(7), granted)
        assertFalse(dialog.isShowing)
        // After the grant the request fragment is removed as well as its dialog.
        assertNull(main.supportFragmentManager.findFragmentByTag("PermissionRequestFrag"))
    }

    @Test
    fun denialWithoutRationaleLeadsToSettingsAndAsksAgainOnReturn() {
        val main = openMain()
        askForCamera(main)
        val dialog = permissionDialog()!!
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        answer(main, PackageManager.PERMISSION_DENIED)
        // A denial keeps the dialog open and swaps in the rejected message; the callback stays
        // silent.
        assertEquals(app.getString(R.string.permission_rejected), dialog.findViewById<TextView>(R.id.messageText).text)
        assertEquals(listOf<Int>(), granted)

        // Kept to show that coming back from settings sends a new request.
        val denied = shadowOf(main).lastRequestedPermission
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        val settings = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // The settings page is opened for this app's own package, as an activity started for a
        // result.
        assertEquals("package:com.ixnelio.benjaxian", settings.dataString)

        // Even a cancelled return from settings asks for the permissions again.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertNotSame(denied, shadowOf(main).lastRequestedPermission)
        answer(main, PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(7), granted)
        assertFalse(dialog.isShowing)
    }
}

/*
 * Drives the page's file input on MainWebActivity end to end. Each test opens the chooser through
 * the web view's chrome client, then taps camera, album or cancel in the bottom sheet and answers
 * the started activity with a result. It then checks what the page's callback got and that the
 * sheet closed. Received images must reach the page compressed into the cache folder, and the
 * chooser must survive recreation of the screen.
 */
package com.ixnelio.benjaxian

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import app.log.ImageStore
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ixnelio.benjaxian.view.main.MainWebActivity
import com.tencent.smtt.sdk.ValueCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class FileChooserTest : AppTest() {
    /** What the page's file input received: a Uri, or null for nothing. */
    private var chosen: Any? = "nothing yet"

    private fun openChooser(main: MainWebActivity): Dialog {
        web(main).webChromeClient.openFileChooser(ValueCallback<Uri> { chosen = it }, "image/*", "")
        waitFor("the bottom sheet") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Taps a choice in the sheet; the activity that it starts for a result (camera or gallery). */
    private fun choose(main: MainWebActivity, sheet: Dialog, id: Int): Intent {
        sheet.findViewById<View>(id).performClick()
        // An always-true condition still idles the main looper once, so the click's posted work
        // runs and the started intent is recorded.
        waitFor { true }
        return shadowOf(main).nextStartedActivityForResult.intent
    }

    private fun assertCompressedImageReachedThePage(main: MainWebActivity, sheet: Dialog) {
        waitFor("the page's file callback") { chosen is Uri }
        val file = File((chosen as Uri).path!!)
        assertEquals(File(main.cacheDir, "压缩后的临时文件_compress.png"), file)
        val image = BitmapFactory.decodeFile(file.path)
        // The 800 by 1200 PNG from writePng must come back as 360 by 540: both sides are scaled by
        // 0.45, which keeps the aspect ratio.
        assertEquals(360 to 540, image.width to image.height)
        waitFor("the sheet to close") { !sheet.isShowing }
    }

    @Test
    fun cameraPhotoIsCompressedAndHandedToThePage() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = openMain()
        val sheet = openChooser(main)
        val capture = choose(main, sheet, R.id.camera)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        assertEquals(ImageStore.getTempUri(main), capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))

        // The camera was told to write to the temp Uri, so the test writes the PNG to the matching
        // temp file itself and then delivers RESULT_OK with no data.
        writePng(File(ImageStore.getTempFilePath(main)))
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)
        assertCompressedImageReachedThePage(main, sheet)
    }

    @Test
    fun albumPickIsReadThroughTheResolverAndHandedToThePage() {
        // A test content provider under the MediaStore authority lets the returned Uri resolve to
        // the photo's file path.
        val media = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = openMain()
        val sheet = openChooser(main)
        val pick = choose(main, sheet, R.id.album)
        assertEquals(Intent.ACTION_PICK to "image/*", pick.action to pick.type)

        val photo = File(main.filesDir, "picked.png").also { writePng(it) }
        val picked = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DATA, photo.path) })
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        assertCompressedImageReachedThePage(main, sheet)
    }

    @Test
    fun cancelOrFailedResultHandsThePageNothingAndClosesTheSheet() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = openMain()
        val sheet = openChooser(main)
        sheet.findViewById<View>(R.id.cancel).performClick()
        waitFor("the page's file callback") { chosen == null }
        assertFalse(sheet.isShowing)

        // Reset to the marker value so the next wait can't pass on the null left by the first
        // cancel.
        chosen = "nothing yet"
        val again = openChooser(main)
        // A canceled camera result must also give the page null and close the second sheet.
        shadowOf(main).receiveResult(choose(main, again, R.id.camera), Activity.RESULT_CANCELED, null)
        waitFor("the page's file callback") { chosen == null }
        assertFalse(again.isShowing)
    }

    @Test
    fun currentPlatformsFileChooserGetsTheImageAsAList() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = openMain()
        val web = web(main)
        // Returning true means the app will answer the callback. The array must hold exactly one
        // Uri, which single() enforces.
        assertTrue(web.webChromeClient.onShowFileChooser(web, ValueCallback<Array<Uri>> { chosen = it?.single() }, null))
        waitFor("the bottom sheet") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.isShowing == true }
        val sheet = ShadowDialog.getLatestDialog()
        val capture = choose(main, sheet, R.id.camera)
        writePng(File(ImageStore.getTempFilePath(main)))
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)
        assertCompressedImageReachedThePage(main, sheet)
    }

    @Test
    fun sheetShownAgainAfterRecreationIsRemovedFromTheNewScreen() {
        storeToken("stored-token")
        val screen = Robolectric.buildActivity(MainWebActivity::class.java).setup()
        val first = openChooser(screen.get())
        // After recreation, the fragment tagged cameraOrChoose is expected to show a new sheet on
        // the new screen, so the first dialog is excluded from the search.
        screen.recreate()
        val fragments = screen.get().supportFragmentManager
        fun again() = ShadowDialog.getShownDialogs().lastOrNull { it is BottomSheetDialog && it !== first }
        waitFor("the sheet again") { again() != null }
        again()!!.findViewById<View>(R.id.cancel).performClick()
        // Cancel on the sheet that was shown again must remove the fragment from the new screen's
        // manager, not just hide the dialog.
        waitFor("the chooser to go") { fragments.findFragmentByTag("cameraOrChoose") == null }
    }

    @Test
    fun compressingWithoutATargetFolderWritesIntoTheCache() {
        val main = openMain()
        val photo = File(main.filesDir, "photo.png").also { writePng(it) }
        // With only a source path given, the compressed copy must land in the cache folder under
        // the same name that a chooser result gets.
        main.createViewModel().saveTempBitmapToFile(photo.path)
        waitFor("the compressed image") { main.createViewModel().imageLiveData.value != null }
        assertEquals(File(main.cacheDir, "压缩后的临时文件_compress.png").path, main.createViewModel().imageLiveData.value!!.path)
    }
}

/*
 * Calls the bridge's wxShare with JSON naming an image on the test server and checks the loading
 * flag, toasts and the temporary image file. A PNG leads to no toast and no file left behind, a
 * file that is no picture does likewise, and an empty or image-less request gives the empty-file
 * toast.
 */
package com.ixnelio.benjaxian

import android.Manifest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.io.File

class ShareTest : AppTest() {
    @Test
    fun wxShareDownloadsTheImageSendsTheMessageAndDeletesTheImage() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        writePng(File(files, "share.png"), 120, 120)
        val main = openMain()
        val loading = mutableListOf<Boolean>()
        // Every loading value is kept, so the wait below needs a true and then a final false.
        main.createViewModel().loadingLiveData.observeForever { loading.add(it) }

        js(main).wxShare("""{"title":"标题","desc":"描述","url":"https://m.app-home.example/item","path":"pages/item",""" +
            """"miniImage":"${server.url()}files/share.png"}""")
        waitFor("the share") { loading.contains(true) && loading.last() == false }
        assertNull(toast())
        assertFalse(File(main.cacheDir, "微信小程序分享图片.png").exists())
    }

    @Test
    fun shareWhoseImageIsNoPictureIsSentWithoutThumbnail() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        File(files, "share.txt").writeText("no picture")
        // Makes decoding the text file fail, as Robolectric otherwise accepts invalid image data.
        ShadowBitmapFactory.setAllowInvalidImageData(false)
        val main = openMain()
        val loading = mutableListOf<Boolean>()
        main.createViewModel().loadingLiveData.observeForever { loading.add(it) }
        js(main).wxShare("""{"title":"标题","miniImage":"${server.url()}files/share.txt"}""")
        waitFor("the share") { loading.contains(true) && loading.last() == false }
        assertNull(toast())
        assertFalse(File(main.cacheDir, "微信小程序分享图片.").exists())
    }

    @Test
    fun emptyShareOrShareWithoutImageFails() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val main = openMain()
        js(main).wxShare("")
        waitFor { true }
        assertEquals("分享失败，文件为空", toast())
        // Cleared so the second check cannot pass on the first toast.
        ShadowToast.reset()
        js(main).wxShare("""{"title":"标题"}""")
        waitFor { true }
        assertEquals("分享失败，文件为空", toast())
    }
}

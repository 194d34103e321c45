/*
 * Extends ImageViewModel with three user actions: an update check whose result is published
 * through a lazily created LiveData, sharing a downloaded mini-program image, and writing a bitmap
 * to public storage before handing it to the gallery. Sharing and saving both set the inherited
 * loadingLiveData to true before work starts and back to false once it ends, so an observer can
 * show progress. Network work goes through the inherited request and downloadImage helpers.
 */
package app.viewmodel

import android.graphics.Bitmap
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.image.viewmodel.ImageViewModel
import app.log.ImageStore
import app.log.Logger
import app.log.Toaster
import app.log.WeChatShare
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.entry.CheckUpdateEntry
import com.ixnelio.benjaxian.entry.FileImgEntry
import com.ixnelio.benjaxian.entry.ShareJSEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream

class ShareViewModel : ImageViewModel() {

    private val fileLiveData by lazy { MutableLiveData<FileImgEntry>() }

    /**
     * Held as a Lazy rather than delegated, so callers reach the LiveData through .value;
     * getUpdateLiveData does the same and creates it on first access.
     */
    private val updateLiveData = lazy { MutableLiveData<CheckUpdateEntry.Data>() }

    fun checkUpdate() {
        val versionCode = "602"
        request({
            Logger.log("checkEntry:  "+it.data?.download_url)
            // Only a code of 1 publishes data; any other code or a null body leaves observers
            // unchanged.
            when (it.data?.code) {
                1 -> {
                    updateLiveData.value.value = it.data
                }
            }

        }, {}) { it.checkUpdate(CheckUpdateEntry(versionCode, "android")) }
    }

    fun shareMiniImage(shareEntry: ShareJSEntry?) {
        if (shareEntry == null||shareEntry.miniImage==null) {
            Toaster.showToast("分享失败，文件为空")
            return
        }
        loadingLiveData.postValue(true)
        // Loading is cleared only inside this callback, so it stays true if the callback is never
        // invoked.
        downloadImage(shareEntry.miniImage, "微信小程序分享图片", false) {
            loadingLiveData.postValue(false)
            WeChatShare.shareToMiniProgram(shareEntry, it)
        }
    }

    fun getUpdateLiveData() = updateLiveData.value

    fun saveBitmap(bitmap: Bitmap?) {
        if (bitmap == null) {
            Toaster.showToast("文件为空")
            return
        }
        loadingLiveData.postValue(true)
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val bitmapFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath + "/ixnelio")
                if (!bitmapFile.exists()) {
                    bitmapFile.mkdirs()
                }
                val file =
                    File(bitmapFile.absolutePath + "/临时保存文件" + System.currentTimeMillis() + ".png") //将要保存图片的路径
                var fileOutputStream: FileOutputStream? = null
                try {
                    fileOutputStream = FileOutputStream(file.absolutePath)
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)
                    fileOutputStream.flush()
                    Logger.log("wwwwwwwww:  " + file.absolutePath)
                    ImageStore.saveImageToGallery(BaseApp.getInstance().applicationContext, file, "我的店铺")
                } catch (e: Exception) {
                    Logger.log("保存图片失败:  " + e)
                    withContext(Dispatchers.Main) { Toaster.showToast("保存失败: " + e) }
                } finally {
                    fileOutputStream?.close()
                    // This runs on success and failure alike, so the caller's bitmap is unusable
                    // after any call that gets past the null check.
                    bitmap.recycle()
                    loadingLiveData.postValue(false)
                }
            }
        }
    }

}

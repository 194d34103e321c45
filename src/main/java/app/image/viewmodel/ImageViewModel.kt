/*
 * Runs network requests, image downloads and bitmap compression in viewModelScope on the IO
 * dispatcher, and reports results through LiveData, callbacks and toasts. request hands a caller's
 * Retrofit call the AppApi service and raises loadingLiveData. Its outcome goes through
 * changeResultContext, which on the main thread clears loading and then runs the success callback,
 * or toasts and runs the failure callback. downloadImage streams a response body into a file whose
 * folder depends on the save flag and SDK level. saveTempBitmapToFile shrinks a local image and
 * publishes it via imageLiveData, while thrown exceptions in all three end in showError.
 */
package app.image.viewmodel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.log.ImageStore
import app.log.Logger
import app.log.Toaster
import d.c.a.network.ApiFactory
import app.network.AppApi
import app.network.DownloadApi
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.entry.BaseEntry
import com.ixnelio.benjaxian.entry.FileImgEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException

/**
 * Declared open, and loadingLiveData is open too, so subclasses can supply their own loading
 * state.
 */
open class ImageViewModel : ViewModel() {

    /**
     * Created on first access; only saveTempBitmapToFile posts to it, with the compressed file's
     * Uri, path and name.
     */
    val imageLiveData by lazy { MutableLiveData<FileImgEntry>() }
    /**
     * Only request sets this to true; showError and changeResultContext set it back to false, so
     * download and compression failures also clear it.
     */
    open val loadingLiveData by lazy { MutableLiveData<Boolean>() }
    private val textLiveData by lazy { MutableLiveData<String>() }

    /**
     * T is bounded by BaseEntry so that code and msg can be read from any response body.
     * requestBlock may return null, and null is handled like an unsuccessful response.
     */
    fun <T : BaseEntry> request(
            success: (T) -> Unit, fail: (String) -> Unit,
            requestBlock: suspend (service: AppApi) -> Response<T>?
    ) {
        viewModelScope.launch {
            loadingLiveData.postValue(true)
            withContext(Dispatchers.IO) {
                try {
                    val service: AppApi = ApiFactory.getWebApi()
                    val response = requestBlock.invoke(service)
                    // A null response makes the safe call false and takes the else branch, where
                    // the template turns the missing code into the text "null".
                    if (response?.isSuccessful == true) {
                        Logger.log("response:  ${response.errorBody()}")
                        val entry = response.body()
                        if (entry != null) {
                            // Code 0 means success. Any other code sends entry.msg as the failure
                            // message, but if msg is null or empty, changeResultContext takes its
                            // success branch with no success callback, so only loading is cleared.
                            if (entry.code == 0) {
                                // The trailing lambda binds to onWithSuccess while message stays
                                // null, which selects the success branch.
                                changeResultContext {
                                    success.invoke(entry)
                                }
                            } else {
                                changeResultContext(entry.msg, fail)
                            }
                        } else {
                            changeResultContext("请重试", fail)
                        }
                    } else {
                        Logger.log("response:  ${response?.isSuccessful}   ${response?.code()}")
                        // The HTTP status becomes the message; for example, a 404 response toasts
                        // "404" and passes "404" to fail.
                        changeResultContext("${response?.code()}", fail)
                    }
                } catch (e: Exception) {
                    Logger.log("e :  $e")
                    showError(e)
                }
            }
        }

    }

    /**
     * 下载图片链接
     * @param url 图片链接
     * @param isNeedSave 是否需要保存到本地
     * @param onSuccess 下载成功之后，在主线程中返回对应的文件路径
     */
    fun downloadImage(
            url: String,
            fileName: String,
            isNeedSave: Boolean,
            onSuccess: ((String) -> Unit)?
    ) {
        Logger.log("下载图片链接：  ${url}")
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val service: DownloadApi = ApiFactory.getWebApi()
                    val response = service.downloadFile(url)
                    val body = response.body()
                    if (body != null) {
                        // Checks that the coroutine is not cancelled; if it is, nothing is written
                        // and onSuccess is not called.
                        if (isActive) {
                            val fileLength = body.contentLength()
                            val mimType = body.contentType()
                            // The template turns a missing content type into the text "null"
                            // before the extension lookup.
                            val fileType = ImageStore.extensionForMime("$mimType")
                            val inputStream = body.byteStream()
                            val sdkIsLowQ = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                            // Without saving, the file goes to the app cache. When saving below
                            // Android Q, it goes to an acme folder in the public Pictures
                            // directory. From Q on, it goes to the app's external Pictures
                            // directory, which may be null and then becomes the path "null" in the
                            // template below.
                            val fileDirectory =
                            when {
                                !isNeedSave -> BaseApp.getInstance().cacheDir.absolutePath
                                sdkIsLowQ -> Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_PICTURES
                                ).absolutePath + "/acme"
                                else -> BaseApp.getInstance().getExternalFilesDir(
                                        Environment.DIRECTORY_PICTURES
                                )?.absolutePath
                            }
                            val file = File("$fileDirectory")
                            if (!file.exists()) {
                                file.mkdirs()
                            }
                            val filePath = file.absolutePath
                            Logger.log("文件路径：  $filePath")
                            // For example, fileName "cover" with fileType "jpg" gives
                            // "<dir>/cover.jpg"; FileOutputStream overwrites an existing file of
                            // that name.
                            val savePicturesFile = File(
                                    "$filePath/$fileName" + ".$fileType"
                            )
                            val fos = FileOutputStream(savePicturesFile)
                            val bis = BufferedInputStream(inputStream, 10 * 1024)
                            try {
                                Logger.log("下载文件:  文件长度: ${fileLength}  文件类型:  $fileType")
                                val data = ByteArray(10 * 1024)
                                var len = 0
                                var loadLength = 0
                                // Copies up to 10 KB per read until read returns -1 at end of
                                // stream or the coroutine is cancelled; loadLength accumulates the
                                // bytes written.
                                while (isActive) {
                                    len = bis.read(data, 0, 10 * 1024)
                                    if (len == -1) {
                                        break
                                    }
                                    loadLength += len
                                    fos.write(data, 0, len)
                                }
                                // After a normal end len is -1, so the first logged value is the
                                // last read result, not a length.
                                Logger.log("下载文件:  文件长度: ${len}  总长度： $loadLength")
                                // Gallery registration happens only for saved png or jpg files;
                                // other types remain only as the file in the chosen folder.
                                if (isNeedSave && (fileType == "png" || fileType == "jpg")) {
                                    ImageStore.saveImageToGallery(BaseApp.getInstance().applicationContext, savePicturesFile)
                                }
                                fos.flush()
                                fos.close()
                                inputStream.close()
                                bis.close()
                                // The callback runs on the main thread with the absolute path, for
                                // example a path under cacheDir when isNeedSave is false.
                                onSuccess?.let {
                                    withContext(Dispatchers.Main) {
                                        it.invoke(savePicturesFile.absolutePath)
                                    }
                                }
                            } catch (e: Exception) {
                                Logger.log("下载文件失败:  " + e.localizedMessage)
                                showError(e)
                            } finally {
                                // Closes the streams also when copying or the gallery save throws.
                                fos.close()
                                inputStream.close()
                                bis.close()
                            }
                        }
                    } else {
                        // A null body only logs; no callback or toast follows.
                        Logger.log("文件为null")
                    }
                } catch (e: Exception) {
                    showError(e)
                }
            }
        }

    }

    /**
     * 将Bitmap转换为文件
     */
    fun saveTempBitmapToFile(
            path: String,
            targetPath: String = BaseApp.getInstance().cacheDir.absolutePath,
            fileName: String = "压缩后的临时文件",
            mimeType: String = "png",
            saved: ((uri: Uri, path: String, fileName: String) -> Unit)? = null
    ) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // RGB_565 stores two bytes per pixel, and inSampleSize 4 decodes at a quarter
                    // of each side, so a 4000x3000 image decodes to 1000x750.
                    val options = BitmapFactory.Options().apply {
                        inPreferredConfig = Bitmap.Config.RGB_565
                        inSampleSize = 4
                    }
                    // decodeFile returns null for an undecodable file; the next call then throws,
                    // and the catch below handles it.
                    val bitmap = BitmapFactory.decodeFile(path, options)
                    // Always scales to 360x540 whatever the source ratio, so a 1000x750 decode is
                    // stretched to portrait.
                    val compressBitmap = Bitmap.createScaledBitmap(bitmap, 360, 540, true)
                    Logger.log("保存临时图片的路径为:  $path")
                    // mimeType only sets the extension; the bytes are always PNG, and Android
                    // ignores the quality value for lossless PNG.
                    val imageFile =
                    File("${targetPath}/${fileName}_compress.${mimeType}")
                            .apply {
                                FileOutputStream(this).apply {
                                    compressBitmap.compress(
                                            Bitmap.CompressFormat.PNG, 50, this
                                    )
                                    this.flush()
                                    this.close()
                                }
                            }
                    // Both bitmaps are recycled only after the file is written, freeing their
                    // pixel memory.
                    bitmap.recycle()
                    compressBitmap.recycle()
                    val uploadUri = Uri.fromFile(imageFile)
                    Logger.log("保存图片的URI：  $uploadUri")
                    // saved runs on the IO thread, unlike downloadImage's onSuccess; imageLiveData
                    // therefore uses postValue.
                    saved?.invoke(uploadUri, imageFile.absolutePath, fileName)
                    imageLiveData.postValue(
                            FileImgEntry(uploadUri, imageFile.absolutePath, fileName)
                    )
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        Logger.log("图片压缩失败:  $e")
                        showError(e)
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread, so setValue is allowed. UnknownHostException and TimeoutException
     * map to fixed texts, and any other exception toasts its message, which becomes "null" when
     * absent.
     */
    private suspend fun showError(it: Exception) {
        withContext(Dispatchers.Main) {
            loadingLiveData.value = false
            val msg = when (it) {
                is UnknownHostException -> "无法解析主机，请检查网络是否正常"
                is TimeoutException -> "连接超时"
                else -> it.message.toString()
            }
            Toaster.showToast(msg)
        }
    }

    /**
     * 在主线程结束加载状态；有消息时提示并回调失败，否则回调成功
     */
    private suspend fun changeResultContext(
            message: String? = null,
            onWithError: ((msg: String) -> Unit)? = null,
            onWithSuccess: (() -> Unit)? = null
    ) {
        withContext(Dispatchers.Main) {
            // postValue queues the false onto the main looper, so observers receive it after this
            // block rather than immediately.
            loadingLiveData.postValue(false)
            // An empty string counts as no message and takes the success branch.
            if (message.isNullOrEmpty()) {
                onWithSuccess?.invoke()
            } else {
                Toaster.showToast(message)
                onWithError?.invoke(message)
            }
        }
    }

}

/*
 * Companion helpers for files and media: a URI for a PNG in the app cache, reading an asset as
 * text, mapping MIME types to extensions, finding the file path behind a content URI, and saving
 * an image into the device gallery. getTempUri and getTempFilePath build the same cache path, so a
 * URI handed out now and a file written there later refer to the same file. saveImageToGallery
 * inserts a MediaStore row, then on Android Q and newer copies the file's bytes through that row's
 * URI and reports the path with getFilePathFromUri. It must be called from a coroutine, because it
 * switches to the main dispatcher to show toasts.
 */
package app.log

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import com.ixnelio.benjaxian.base.BaseApp

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream

class ImageStore {

    companion object {

        /**
         * On N and newer this returns a FileProvider content URI under the authority packageName +
         * ".fileprovider", which needs a matching provider declared in the manifest. Older
         * versions get a plain file URI. Both cases use getTempFilePath with its defaults.
         */
        fun getTempUri(context: Context): Uri {
            val newUri: Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                newUri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(getTempFilePath(context)))
            } else {
                newUri = Uri.fromFile(File(getTempFilePath(context)))
            }
            return newUri
        }


        /**
         * The whole asset is read into one buffer sized by available() and decoded as UTF-8. On
         * any exception the error is logged and null is returned. The stream is closed in finally
         * either way.
         */
        fun readAssetText(context: Context, fileName: String): String? {
            var inputStream: InputStream? = null
            var inputText: String? = null
            try {
                inputStream = context.assets.open(fileName)
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                inputText = String(buffer)
            } catch (e: Exception) {
                Logger.log(e.toString())
            } finally {
                inputStream?.close()
            }

            return inputText
        }

        /**
         * Matching is exact and case-sensitive, so "IMAGE/PNG" or an unlisted type such as
         * "image/webp" returns an empty string.
         */
        fun extensionForMime(mime: String): String {
            when (mime) {
                "image/jpeg" -> return "jpg"
                "image/png" -> return "png"
                "image/gif" -> return "gif"
                "image/x-icon" -> return "ico"
                "image/svg+xml" -> return "svg"
                "text/plain" -> return "txt"
                "audio/mpeg" -> return "mp3"
                "audio/x-wav" -> return "wav"
                "video/mpeg" -> return "mpeg"
                "application/msword" -> return "doc"
                "application/vnd.ms-excel" -> return "xls"
                "application/vnd.ms-powerpoint" -> return "ppt"
                "application/vnd.android.package-archive" -> return "apk"
            }
            return ""
        }

        /**
         * The mime parameter is used directly as the extension. The defaults give cacheDir + "/" +
         * the default name + ".png", and the output of extensionForMime fits this parameter.
         */
        fun getTempFilePath(context: Context, fileName: String = "临时照片", mime: String = "png"): String = context.cacheDir.absolutePath + "/" + fileName + "." + mime

        /**
         * Reads the DATA column of the first row. Returns null for a null uri, a null cursor, or a
         * result that lacks the column.
         */
        fun getFilePathFromUri(uri: Uri?, contentResolver: ContentResolver): String? {
            uri ?: return null
            val cursor: Cursor? = contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)
            cursor?.moveToFirst()
            val idx = cursor?.getColumnIndex(MediaStore.Images.ImageColumns.DATA) ?: -1
            if (idx == -1) { cursor?.close(); return null }
            val filePath = cursor?.getString(idx)
            cursor?.close()
            return filePath
        }

        suspend fun saveImageToGallery(context: Context, file: File, description: String? = null) {
            // Below Q the gallery row points at the existing file by its absolute path. From Q
            // onward the row is placed under DCIM/example, and the bytes are copied in afterwards.
            val isLegacyStorage = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
            val albumPath = Environment.DIRECTORY_DCIM + "/example"
            val values = ContentValues()
            Logger.log("保存文件：  " + file.name)
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "/" + file.name)

            if (isLegacyStorage) {
                values.put(MediaStore.Images.Media.DATA, file.absolutePath)
            } else {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, albumPath)
            }
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/PNG")
            if (description != null) {
                values.put(MediaStore.Images.Media.DESCRIPTION, description)
            }
            val contentResolver = context.contentResolver
            // insert can return null. On Q and newer that skips the copy and shows no toast.
            val insertedUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // On legacy storage, a media-scanner broadcast carrying the inserted URI follows the
            // row insert, and the toast is shown on the main dispatcher.
            if (isLegacyStorage) {
                val intent = Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        insertedUri)
                BaseApp.getInstance().sendBroadcast(intent)
                withContext(Dispatchers.Main) {
                    Toaster.showToast("已经保存到系统相册")
                }
            } else if (insertedUri != null) {
                var fos: OutputStream? = null
                var bis: BufferedInputStream? = null
                try {
                    fos = contentResolver.openOutputStream(insertedUri)
                    bis = BufferedInputStream(FileInputStream(file))
                    // Copies in 10240-byte chunks until read returns -1.
                    val buffer = ByteArray(1024 * 10)
                    var len = bis.read(buffer, 0, 1024 * 10)
                    while (len != -1) {
                        fos?.write(buffer, 0, len)
                        len = bis.read(buffer, 0, 1024 * 10)
                    }
                    fos?.flush()
                    // The source file is deleted only after the whole copy has been written and
                    // flushed.
                    file.delete()
                    withContext(Dispatchers.Main) {
                        val filePath = getFilePathFromUri(insertedUri, contentResolver)
                        Logger.log("保存图片成功" + filePath)
                        Toaster.showToast("保存到系统相册" + filePath + "  ")
                    }
                } catch (e: Exception) {
                    // On failure the inserted row is deleted, so no empty gallery entry is left
                    // behind.
                    contentResolver.delete(insertedUri, null, null)
                    withContext(Dispatchers.Main) {
                        Toaster.showToast("保存失败: " + e)
                    }
                    Logger.log("插入系统相册失败：  " + e)
                } finally {
                    // Both streams are closed here on success and on failure.
                    fos?.close()
                    bis?.close()
                }
            }
        }
    }
}

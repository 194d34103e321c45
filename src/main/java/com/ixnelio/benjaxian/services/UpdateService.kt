/*
 * Downloads a file from a given URL inside a bound Android service, then asks the system to
 * install it as an APK. A client binds, gets a DownloadBinder and calls download, which launches a
 * coroutine in the service's own scope. That coroutine streams the response body into the app
 * cache on the IO dispatcher, then opens the installer on the main thread. The scope's job is
 * created in onCreate and cancelled in onDestroy, and the copy loop checks isActive, so destroying
 * the service stops the writing.
 */
package com.ixnelio.benjaxian.services

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.content.FileProvider
import com.ixnelio.benjaxian.base.BaseApp
import d.c.a.network.ApiFactory
import app.log.ImageStore
import app.log.Logger
import app.log.Toaster
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import kotlin.coroutines.CoroutineContext

class UpdateService : Service(), CoroutineScope {

    /**
     * Joining the service job with the main dispatcher makes launch start on the main thread and
     * ties each launched coroutine to the job cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private lateinit var bind: IBinder
    private lateinit var job: Job
    /**
     * Clients receive the DownloadBinder created in onCreate.
     */
    override fun onBind(intent: Intent): IBinder? {
        return bind
    }

    override fun onCreate() {
        super.onCreate()
        bind = DownloadBinder()
        // With a SupervisorJob, one failed download coroutine does not cancel the scope, so later
        // download calls can still launch.
        job = SupervisorJob()
        Logger.log("Service OnCreat")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here makes isActive false inside a running download loop, which then stops
        // reading.
        job.cancel()
        Logger.log("Service onDestroy")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log("Service onStartCommand")
        return super.onStartCommand(intent, flags, startId)
    }

    inner class DownloadBinder() : Binder() {
        fun download(url: String?) {
            // A null URL only shows a toast; nothing is downloaded and no broadcast is sent.
            url ?: Toaster.showToast("下载URL为null")
            url?.let {
                startDownload(it)
            }
        }
    }



    /**
     * 下载文件并安装
     */
    private fun startDownload(url: String) {
        Logger.log("下载文件")
        launch {
            withContext(Dispatchers.IO) {
                try {
                    // This outer try covers the request itself; an error thrown here is handled by
                    // the catch at the end.
                    val body = ApiFactory.getWebApi().downloadFile(url).body()
                    // A missing body is reported with a broadcast and a toast, and no file is
                    // created.
                    if (body == null) {
                        withContext(Dispatchers.Main) {
                            sendBroadcast(Intent("download_complete"))
                            Logger.log("文件有错")
                            Toaster.showToast("文件下载失败")
                        }
                    } else {
                        Logger.log("isActive:  $isActive")
                        Logger.log("开始下载")
                        //文件总长度
                        val total = body.contentLength()

                        val mimeType = body.contentType().toString()
                        val fileExtension = ImageStore.extensionForMime(mimeType)
                        var fos: FileOutputStream? = null
                        var iS: InputStream? = null
                        var bs: BufferedInputStream? = null
                        try {
                            val folder = File(BaseApp.getInstance().cacheDir.absolutePath + "/apkDownload")
                            if (!folder.exists()) {
                                folder.mkdirs()
                            }
                            // The name is the package name plus the extension chosen for the MIME
                            // type, so a new download of the same type overwrites the previous
                            // file.
                            val destFile = File(folder.absolutePath + "/" + BaseApp.getInstance().packageName + "." + fileExtension)
                            fos = FileOutputStream(destFile)
                            Logger.log("写入文件路径：   " + destFile.absolutePath)
                            Logger.log("文件大小：$total")
                            iS = body.byteStream()
                            // Reads go through a 10240-byte buffer, and each pass writes only the
                            // len bytes just read. For example, a 25000-byte body needs at least
                            // three passes, the last writing 4520 bytes.
                            bs = BufferedInputStream(iS, 1024 * 10)
                            val buffer = ByteArray(1024 * 10)

                            // isActive is checked before and after each read, so cancellation is
                            // noticed between chunks.
                            while (isActive) {
                                val len = bs.read(buffer, 0, 1024 * 10)
                                if (len == -1 || !isActive) break
                                fos.write(buffer, 0, len)
                            }
                            fos.flush()
                            Logger.log("下载完成")

                            // total is only logged; the file is not checked against it before
                            // install.
                            installApk(destFile)

                        } catch (e: Exception) {
                            sendBroadcast(Intent("download_complete"))
                            reportError(e)
                            Logger.log("文件下载错误: $e")
                        } finally {
                            // Closing in finally releases the streams on both success and failure.
                            fos?.close()
                            iS?.close()
                            bs?.close()
                        }
                    }
                } catch (e: Exception) {
                    sendBroadcast(Intent("download_complete"))
                    reportError(e)
                }
            }
        }
    }

    private suspend fun installApk(destFile: File) {
        // The broadcast is sent before the installer activity starts.
        sendBroadcast(Intent("download_complete"))
        withContext(Dispatchers.Main) {
            val intent = Intent(Intent.ACTION_VIEW)
            // NEW_TASK is needed because startActivity is called from a service rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // From Android N on, a file URI cannot be shared with another app, so a FileProvider
            // content URI with a read grant is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val apkUri = FileProvider.getUriForFile(this@UpdateService, "com.ixnelio.benjaxian.fileprovider", destFile)
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            } else {
                intent.setDataAndType(Uri.fromFile(destFile), "application/vnd.android.package-archive")
            }
            startActivity(intent)
        }
    }

    private suspend fun reportError(e: Exception) {
        withContext(Dispatchers.Main){
            // Known network errors map to fixed messages. An InterruptedIOException gives an empty
            // message, and any other exception shows its message text.
            val msg = when(e){
                is UnknownHostException-> "无法解析主机，请检查网络是否正常"
                is TimeoutException, is SocketTimeoutException-> "连接超时"
                is InterruptedIOException-> ""
                else -> e.message.toString()
            }

            Toaster.showToast(msg)
        }
    }
}

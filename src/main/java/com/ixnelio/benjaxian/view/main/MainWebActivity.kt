/*
 * Hosts the app's main web page in a QbSdk-based WebView and shows a loading indicator while the
 * web core initializes or first downloads. Once the core is ready, loadWebPage builds the WebView,
 * loads the token-bearing URL and starts observing chosen images. Page JavaScript reaches the
 * activity through JSMethod. Its photo-save and share callbacks store their data in fields and
 * open PermissionFragment, which later calls onAllPermissionsGranted with the matching request
 * code. File-chooser requests park a ValueCallback in fileCallback, show CameraOrChooseFrag, and
 * are answered when imageLiveData emits; separately, an update check at creation may open a
 * non-cancelable upgrade dialog.
 */
package com.ixnelio.benjaxian.view.main

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import androidx.activity.viewModels
import app.core.main.databinding.MainWebBinding
import app.log.ImageStore
import app.log.Logger
import app.update.UpdateFragment
import app.permission.PermissionFragment
import app.viewmodel.ShareViewModel
import com.ixnelio.benjaxian.R
import com.ixnelio.benjaxian.base.BaseActivity
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.entry.CheckUpdateEntry
import com.ixnelio.benjaxian.entry.FileImgEntry
import com.ixnelio.benjaxian.entry.ShareJSEntry
import com.ixnelio.benjaxian.view.fragment.CameraOrChooseFrag
import com.ixnelio.benjaxian.webview.JSMethod
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.TbsListener
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class MainWebActivity : BaseActivity<ShareViewModel>(), PermissionFragment.PermissionCallback,
    JSMethod.JsCallback {
    companion object {
        /**
         * Passes url as the "IntentURL" extra only when it is non-null; otherwise onCreate falls
         * back to its default address. With the default needFinish, the calling activity is closed
         * after the launch.
         */
        @JvmStatic
        fun start(
            context: Activity,
            url: String? = null,
            needFinish: Boolean = true,
        ) {
            val webIntent = Intent(context, MainWebActivity::class.java)
            if (url != null) {
                webIntent.putExtra("IntentURL", url)
            }
            context.startActivity(webIntent)
            if (needFinish)
                context.finish()
        }
    }

    private lateinit var binding: MainWebBinding
    private var webView: WebView? = null
    /**
     * Replaced in onCreate, where appendToken also adds the token query, so by the time the page
     * loads it always ends in "?token=" plus the token.
     */
    private var url = "https://m.app-home.example"

    private var loadStartTime: Long = 0
    private val viewModel: ShareViewModel by viewModels()
    /**
     * Holds the single pending chooser reply; each new chooser request overwrites it, and
     * onFileChosen answers whichever callback is stored last.
     */
    private var fileCallback: ValueCallback<Uri>? = null
    /**
     * Text of the NativeApi.js asset, read lazily on the first finished page and reused for later
     * pages.
     */
    private var nativeJs: String? = null
    /**
     * Cleared in onPageStarted and set in onPageFinished, so the script is evaluated once per page
     * load even if onPageFinished fires more than once.
     */
    private var jsInjected = false


    override fun getBinding() = binding

    /**
     * Steps back through web history first. The activity closes only when there is no history or
     * the WebView does not exist yet, as happens while the core is still initializing.
     */
    override fun onBackPressed() {
        val web = webView
        if (web != null &&
            web.canGoBack()
        ) {
            web.goBack()
        } else {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MainWebBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        this.url = intent.getStringExtra("IntentURL") ?: "https://m.app-home.example"
        appendToken()
        Logger.log("url:  ${url.substringBefore("?token=")}")
        initTbsCore()
        // Every update result goes to onUpdateChecked, which opens the dialog only for non-null
        // data.
        viewModel.getUpdateLiveData().observe(this) {
            onUpdateChecked(it)
        }
        viewModel.checkUpdate()
    }

    private fun onUpdateChecked(data: CheckUpdateEntry.Data?) {
        if (data != null) {
            showUpdateDialog(
                data.version,
                data.download_url,
                data.updateContent,
            )
        }
    }

    private fun appendToken() {
        // Each call appends another token parameter, so it must run only once, as it does in
        // onCreate.
        url += "?token=${BaseApp.getInstance().token}"
    }

    override fun createViewModel() = viewModel

    /**
     * Takes one of two paths. If the core is already initialized, the page loads at once.
     * Otherwise the settings and listeners are installed and loadWebPage runs later from
     * onViewInitFinished.
     */
    private fun initTbsCore() {
        showLoading("正在加载")
        Logger.log("是否初始化: " + "  " + QbSdk.isTbsCoreInited())

        if (QbSdk.isTbsCoreInited()) {
            loadWebPage()
            return
        }
        val map = LinkedHashMap<String, Any>()
        map["use_speedy_classloader"] = true
        map["use_dexloader_service"] = true
        // These settings are handed over before initX5Environment so they apply to this
        // initialization.
        QbSdk.initTbsSettings(map)
        // Lets the core download proceed over mobile data as well as Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true)

        val cb = object : QbSdk.PreInitCallback {
            // This callback is where the page loads on the initialization path. p0 is only logged,
            // so the page loads whether or not initialization succeeded.
            override fun onViewInitFinished(p0: Boolean) {
                Logger.log(" onViewInitFinished is $p0")
                hideLoading()
                loadWebPage()
            }

            override fun onCoreInitFinished() {
                Log.d("aqqqqqpp", " onCoreInitFinished")
                Logger.log(QbSdk.isTbsCoreInited().toString() + "  " + Thread.currentThread().name)
            }
        }
        // During a first-time core download the loading text is updated with the progress percent,
        // and it is hidden once installation finishes.
        QbSdk.setTbsListener(object : TbsListener {
            override fun onInstallFinish(p0: Int) {
                Logger.log(" onInstallFinish  " + Thread.currentThread())
                hideLoading()
            }

            override fun onDownloadProgress(p0: Int) {
                Logger.log(" onDownloadProgress  " + Thread.currentThread())
                showLoading("首次初始化 $p0%")
            }

            override fun onDownloadFinish(p0: Int) {
                Logger.log("$p0")
                Logger.log(" $  " + " onDownloadFinish  " + Thread.currentThread())
            }
        })
        QbSdk.initX5Environment(applicationContext, cb)
    }


    /**
     * Creates a fresh WebView and is reached only through loadWebPage. JavaScript, DOM storage and
     * database storage are enabled. Cross-origin access from file URLs is turned off, and caching
     * is disabled so every load goes to the network.
     */
    private fun setupWebView() {
        WebView(this).let { web ->
            webView = web
            web.webViewClient = WebClient()
            val settings = web.settings
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true
            settings.setGeolocationEnabled(false)
            settings.useWideViewPort = true
            settings.setAllowUniversalAccessFromFileURLs(false)
            settings.setAllowFileAccessFromFileURLs(false)
            settings.loadWithOverviewMode = true
            settings.javaScriptCanOpenWindowsAutomatically = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            web.settingsExtension?.setDisplayCutoutEnable(true)
            web.webChromeClient = ChromeClient()
            // Page scripts call methods on the "JSMethod" object, which report back through this
            // activity's onPhotoSaved and onShare.
            web.addJavascriptInterface(JSMethod(this, this), "JSMethod")
            // Inserted at index 0 so it sits beneath any other children already in webContainer.
            binding.webContainer.addView(web, 0)
        }
    }

    inner class ChromeClient : WebChromeClient() {
        override fun onReceivedIcon(p0: WebView?, p1: Bitmap?) {
            super.onReceivedIcon(p0, p1)

        }

        override fun onShowFileChooser(
            p0: WebView?,
            p1: ValueCallback<Array<out Uri>>?,
            p2: FileChooserParams?
        ): Boolean {
            Logger.log("onShowFileChooser")
            // Adapts the array-based callback to the single-Uri fileCallback. A null result is
            // passed on as null instead of as an empty array.
            fileCallback = ValueCallback { p1?.onReceiveValue(it?.let { uri -> arrayOf(uri) }) }
            CameraOrChooseFrag.show(supportFragmentManager)
            // Returning true tells the WebView that the app handles the chooser and will answer
            // through the callback.
            return true
        }

        override fun openFileChooser(p0: ValueCallback<Uri>?, p1: String?, p2: String?) {
            Logger.log("openFileChooser")
            // The older single-Uri entry point stores the callback directly, with no wrapping.
            fileCallback = p0
            CameraOrChooseFrag.show(supportFragmentManager)

        }
    }

    inner class WebClient : WebViewClient() {


        override fun shouldOverrideUrlLoading(p0: WebView?, p1: String?): Boolean {
            return super.shouldOverrideUrlLoading(p0, p1)
        }

        override fun onLoadResource(p0: WebView?, p1: String?) {
            super.onLoadResource(p0, p1)
        }

        override fun onPageFinished(p0: WebView?, p1: String?) {
            super.onPageFinished(p0, p1)
            // Clears the loading state that onPageStarted set.
            viewModel.loadingLiveData.postValue(false)
            if (nativeJs.isNullOrEmpty()) {
                // Read again whenever an earlier read left the script null or empty.
                nativeJs = ImageStore.readAssetText(this@MainWebActivity, "NativeApi.js")
                Logger.log("nativeJS.isNullOrEmpty()")
            }
            // the native script is injected once per page, after it finishes
            if (!jsInjected) {
                jsInjected = true
                p0?.evaluateJavascript(
                    nativeJs
                ) {
                    onJsResult(it)
                }
                // loadStartTime is set only in loadWebPage, so later navigations report time
                // elapsed since the first load began.
                Log.e("wwww", "onPageFinished Time:  " + (System.currentTimeMillis() - loadStartTime))
            }
        }

        private fun onJsResult(it: String?) {
            Logger.log("onReceiveValue  $it")
        }

        override fun onPageStarted(p0: WebView?, p1: String?, p2: Bitmap?) {
            super.onPageStarted(p0, p1, p2)
            // Re-arms injection so the next onPageFinished evaluates the native script again.
            jsInjected = false
            viewModel.loadingLiveData.postValue(true)
            Log.e("wwww", "onPageStart Time:  " + (System.currentTimeMillis() - loadStartTime))
        }

        /**
         * These error callbacks only log after the default handling runs.
         */
        override fun onReceivedError(p0: WebView?, p1: Int, p2: String?, p3: String?) {
            super.onReceivedError(p0, p1, p2, p3)
            Logger.log("p2:  $p2   p3:  $p3")
        }

        override fun onReceivedError(p0: WebView?, p1: WebResourceRequest?, p2: WebResourceError?) {
            super.onReceivedError(p0, p1, p2)
            Logger.log("errrrrrrr")
        }

        override fun onReceivedHttpError(
            p0: WebView?,
            p1: WebResourceRequest?,
            p2: WebResourceResponse?
        ) {
            super.onReceivedHttpError(p0, p1, p2)
            Logger.log("onReceivedHttpError :   $p0   $p1   ${p2?.statusCode}")
        }

        override fun onReceivedSslError(p0: WebView?, p1: SslErrorHandler?, p2: SslError?) {
            super.onReceivedSslError(p0, p1, p2)
            Logger.log("onReceivedSslError")
        }
    }

    private fun loadWebPage() {
        setupWebView()
        // Recorded just before loadUrl so that the page start and finish logs measure from this
        // point.
        loadStartTime = System.currentTimeMillis()
        webView?.loadUrl(url)
        // The observer is registered once because loadWebPage runs once per activity, on either
        // initialization path.
        requireViewModel().imageLiveData.observe(this) {
            onFileChosen(it)
        }
    }

    private fun onFileChosen(it: FileImgEntry?) {
        Logger.log("mainWebActivity ")
        // A null entry is ignored and the pending chooser callback is left unanswered.
        if (it != null) {
            fileCallback?.onReceiveValue(it.uri)
        }
    }

    private fun showUpdateDialog(
        remoteVersion: String,
        download_url: String,
        updateContent: String?
    ) {
        val builder = AlertDialog.Builder(this, R.style.UpdateDialog)
        builder.setTitle("新版升级提醒（$remoteVersion）")
        builder.setIcon(R.drawable.ic_update)
        builder.setMessage(updateContent.toString())
        builder.setPositiveButton("升级") { d, p ->
            onUpgradeClicked(
                download_url,
                d,
                p
            )
        }
        builder.setNegativeButton("忽略") { d, p ->
            onCancelClicked(d, p)
        }
        // Not cancelable, so the dialog closes only through its buttons. Upgrade opens
        // UpdateFragment with the download URL, and ignore just dismisses it.
        builder.setCancelable(false)
        val myDialog = builder.create()
        myDialog.show()

    }

    private fun onCancelClicked(d: DialogInterface?, p: Int) {

    }

    private fun onUpgradeClicked(download_url: String, d: DialogInterface?, p: Int) {
        UpdateFragment.showDownloadFragment(supportFragmentManager, download_url)

    }

    override fun onAllPermissionsGranted(requestCode: Int) {
        Logger.log("permissionGranTed :   $requestCode")
        // The data for each request code is read from the field that onPhotoSaved or onShare
        // stored before asking for permission. Any other code is ignored.
        when (requestCode) {
            // request code used for saving the bitmap
            122 -> {
                viewModel.saveBitmap(bitmap)
            }

            // request code used for sharing
            123 -> {
                viewModel.shareMiniImage(shareEntry)
            }
        }

    }

    /**
     * Kept until permission for request code 122 is granted, then saved by the view model.
     */
    private var bitmap: Bitmap? = null
    override fun onPhotoSaved(bitmap: Bitmap) {
        this@MainWebActivity.bitmap = bitmap
        PermissionFragment.showPermissionFragment(
            supportFragmentManager,
            122,
            this@MainWebActivity
        )

    }

    /**
     * May be null; it is passed to shareMiniImage as stored.
     */
    private var shareEntry: ShareJSEntry? = null
    override fun onShare(shareJSEntry: ShareJSEntry?) {
        this.shareEntry = shareJSEntry
        PermissionFragment.showPermissionFragment(
            supportFragmentManager,
            123,
            this@MainWebActivity
        )

    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is detached from its container before it is destroyed.
        binding.webContainer.removeAllViews()
        webView?.let {
            it.destroy()
            it.removeCallbacks(null)
        }
    }

}

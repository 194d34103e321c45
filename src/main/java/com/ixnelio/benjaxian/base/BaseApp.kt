package com.ixnelio.benjaxian.base

import android.app.Application
import android.content.Context
import androidx.fragment.app.FragmentManager
import app.core.AppContextHolder
import app.device.DeviceInfoListener
import app.device.DeviceScoreReporter
import app.ha.adapter.api.PluginParams
import app.ha.plugins.BizErrorReporterPlugin
import app.ha.plugins.NetworkMonitorPlugin
import app.ha.plugins.WatchPlugin
import app.log.PrefsStore
import app.monitor.AppMonitorSetup

class BaseApp : Application() {
    /** The login token, restored from PrefsStore on create; null or empty when logged out. */
    var token: String? = null
        private set

    val bizErrorReporterPlugin = BizErrorReporterPlugin()
    val networkMonitorPlugin = NetworkMonitorPlugin()
    val watchPlugin = WatchPlugin()

    /** Rates the device; the GPU and CPU names that it reports are kept for loadCachedScore. */
    val deviceScoreReporter by lazy {
        val apmPrefs = getSharedPreferences("apm", Context.MODE_PRIVATE)
        DeviceScoreReporter(object : DeviceInfoListener {
            override fun onGpuInfo(vendor: String?, renderer: String?) {
                apmPrefs.edit().putString("GPU_NAME", vendor).putString("GPU_BRAND", renderer).apply()
            }

            override fun onCpuInfo(hardware: String?, processor: String?) {
                apmPrefs.edit().putString("CPU_NAME", hardware).putString("CPU_BRAND", processor).apply()
            }

            override fun onScore(score: Int) {
            }
        })
    }

    companion object {
        private lateinit var app: BaseApp

        @JvmStatic
        fun getInstance() = app
    }

    override fun onCreate() {
        super.onCreate()
        // The app's fragments start again by being removed and added in one transaction
        // (PermissionFragment, CameraOrChooseFrag, UpdateFragment); only the legacy state manager
        // runs their lifecycle for that.
        FragmentManager.enableNewStateManager(false)
        app = this
        AppContextHolder.getInstance().setContext(this)
        token = PrefsStore.instance.getString("token")
    }

    fun updateToken(token: String?) {
        this.token = token
    }

    /**
     * Monitoring start: the APM monitor, the three HA plugins and the device score. Each plugin's
     * own started flag makes a repeated call harmless.
     */
    fun initUM() {
        AppMonitorSetup.installMonitor()
        val params = PluginParams()
        params.application = this
        params.context = applicationContext
        params.appKey = "YOUR_HA_APP_KEY"
        params.appSecret = "YOUR_HA_APP_SECRET"
        params.channel = "YOUR_CHANNEL"
        params.version = "YOUR_APP_VERSION"
        params.userNick = "YOUR_USER_NICK"
        params.utdid = "YOUR_UTDID"
        bizErrorReporterPlugin.start(params)
        networkMonitorPlugin.setAppId("YOUR_HA_APP_ID")
        networkMonitorPlugin.start(params)
        watchPlugin.start(params)

        deviceScoreReporter.loadCachedScore()
    }
}

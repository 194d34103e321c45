/*
 * Checks that the login launch installs a new APM monitor and starts the error-reporter,
 * network-monitor and watch plugins, and that a second initUM leaves them as they were. It also
 * starts fresh plugins with one checked parameter missing and expects each to stay unstarted.
 */
package com.ixnelio.benjaxian

import anet.channel.appmonitor.AppMonitor
import app.ha.adapter.api.PluginParams
import app.ha.adapter.core.support.watch.EventDispatcher
import app.ha.network.monitor.core.NetworkMonitor
import app.ha.plugins.NetworkMonitorPlugin
import app.ha.plugins.WatchPlugin
import app.ha.watch.service.WatchService
import com.ixnelio.benjaxian.base.BaseApp
import com.ixnelio.benjaxian.view.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class MonitoringTest : AppTest() {
    @Test
    fun loginStartInstallsTheMonitorAndStartsEachPluginOnce() {
        // Snapshots from before the launch, so the assertions can tell that the launch replaced
        // each one.
        val monitorBefore = AppMonitor.getApmMonitor()
        val configBefore = NetworkMonitor.getInstance().config
        val eventBefore = EventDispatcher.getLastEvent()
        launchFromSplash<LoginActivity>()

        val app = BaseApp.getInstance()
        assertNotNull(AppMonitor.getApmMonitor())
        assertNotSame(monitorBefore, AppMonitor.getApmMonitor())
        assertTrue(app.bizErrorReporterPlugin.started.get())
        assertTrue(app.networkMonitorPlugin.started.get())
        assertTrue(app.watchPlugin.started.get())
        val config = NetworkMonitor.getInstance().config
        assertNotSame(configBefore, config)
        assertEquals("YOUR_HA_APP_ID", config.appId)
        assertTrue(WatchService.getInstance().isStarted)
        val event = EventDispatcher.getLastEvent()
        assertNotSame(eventBefore, event)

        // A second initUM must keep the same network config and the same last event, so no plugin
        // starts again.
        app.initUM()
        assertSame(config, NetworkMonitor.getInstance().config)
        assertSame(event, EventDispatcher.getLastEvent())
    }

    @Test
    fun pluginsStayUnstartedWithoutTheParametersTheyCheck() {
        val app = BaseApp.getInstance()
        // Fixed key, secret and app; only channel and utdid vary between cases.
        fun params(channel: String?, utdid: String?) = PluginParams().apply {
            application = app
            context = app
            appKey = "key"
            appSecret = "secret"
            this.channel = channel
            this.utdid = utdid
        }
        // Network plugin without an app id, then with one but no utdid; watch plugin without a
        // channel.
        assertFalse(NetworkMonitorPlugin().apply { start(params("c", "u")) }.started.get())
        assertFalse(NetworkMonitorPlugin().apply { setAppId("id"); start(params("c", null)) }.started.get())
        assertFalse(WatchPlugin().apply { start(params(null, "u")) }.started.get())
    }
}

/*
 * Starts the network monitor once, using values from PluginParams plus an app id that setAppId
 * must supply beforehand. start checks that an application or context is present, along with key,
 * secret, utdid and channel. It then builds a NetworkMonitorConfig and hands it to the
 * NetworkMonitor singleton. The started flag stops this from running twice, and failures are
 * logged rather than thrown.
 */
package app.ha.plugins;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ha.adapter.Plugin;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ha.adapter.api.HaPlugin;
import app.ha.adapter.api.PluginParams;
import app.ha.network.monitor.core.NetworkMonitor;
import app.ha.network.monitor.core.config.NetworkMonitorConfig;

public class NetworkMonitorPlugin implements HaPlugin {
    public String appId;
    public AtomicBoolean started = new AtomicBoolean(false);

    @Override
    public void start(PluginParams params) {
        Application app = params.application;
        Context context = params.context;
        String appKey = params.appKey;
        String appSecret = params.appSecret;
        String channel = params.channel;
        String version = params.version;
        String userNick = params.userNick;
        String utdid = params.utdid;

        // version and userNick are not checked and may be null, but appId must be non-empty.
        if ((app != null || context != null) && appKey != null && appSecret != null && utdid != null && channel != null && !TextUtils.isEmpty(appId)) {
            // The flag is set before init runs, so a failed init is never retried by later start
            // calls.
            if(started.compareAndSet(false,true)) {
                try {
                    NetworkMonitorConfig config = new NetworkMonitorConfig();
                    config.setApplication(params.application);
                    config.setAppKey(appKey);
                    config.setAppSecret(appSecret);
                    config.setUtdid(utdid);
                    config.setChannel(channel);
                    config.setVersion(version);
                    config.setAppId(appId);
                    config.setUserNick(userNick);

                    NetworkMonitor.getInstance().init(config);
                } catch (Throwable e) {
                    // Any Throwable from building the config or from init ends here, so start
                    // itself returns normally.
                    Log.w("AliHaAdapter", "init networkmonitor failed. ", e);
                }
            }
        } else {
            Log.w("AliHaAdapter", "param is unlegal, networkmonitor plugin start failure ");
        }

    }

    /**
     * Call before start, because start refuses to run while the app id is empty.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String getName() {
        return Plugin.networkmonitor.name();
    }
}

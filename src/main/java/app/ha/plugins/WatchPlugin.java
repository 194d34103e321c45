/*
 * Starts the watch service once with the context and channel from PluginParams, then starts the
 * event dispatcher with a new WatchEvent.
 */
package app.ha.plugins;

import android.content.Context;
import android.util.Log;

import com.alibaba.ha.adapter.Plugin;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ha.adapter.api.HaPlugin;
import app.ha.adapter.api.PluginParams;
import app.ha.adapter.core.support.watch.EventDispatcher;
import app.ha.adapter.core.support.watch.WatchEvent;
import app.ha.watch.service.WatchService;

public class WatchPlugin implements HaPlugin {
    public AtomicBoolean started = new AtomicBoolean(false);

    @Override
    public void start(PluginParams params) {
        String channel = params.channel;
        Context context = params.context;

        if (context != null && channel != null) {
            // Only the first call with a context and channel passes, and the flag stays set even
            // if the service fails.
            if (started.compareAndSet(false, true)) {
                try {
                    WatchService.getInstance().start(context, channel, Boolean.FALSE);
                } catch (Exception e) {
                    Log.e("AliHaAdapter", "param is unlegal, watch plugin start failure ", e);
                }
                // Runs even when the WatchService start threw, since that exception is caught and
                // only logged above.
                EventDispatcher.start(new WatchEvent());
            }
        } else {
            Log.e("AliHaAdapter", "param is unlegal, watch plugin start failure ");
        }
    }

    @Override
    public String getName() {
        return Plugin.watch.name();
    }
}

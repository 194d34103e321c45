/*
 * Marks itself started on the first start call and names itself after the bizErrorReporter
 * constant of Plugin.
 */
package app.ha.plugins;

import com.alibaba.ha.adapter.Plugin;

import java.util.concurrent.atomic.AtomicBoolean;

import app.ha.adapter.api.HaPlugin;
import app.ha.adapter.api.PluginParams;

public class BizErrorReporterPlugin implements HaPlugin {
    public AtomicBoolean started = new AtomicBoolean(false);

    @Override
    public void start(PluginParams params) {
        // Repeat calls leave the flag true and do nothing else.
        started.compareAndSet(false,true);
    }

    @Override
    public String getName() {
        return Plugin.bizErrorReporter.name();
    }
}

// Stand-in for the monitoring SDK's network monitor, which no package registry serves: it keeps
// the configuration it was started with.
package app.ha.network.monitor.core;

import app.ha.network.monitor.core.config.NetworkMonitorConfig;

public class NetworkMonitor {
    private static final NetworkMonitor INSTANCE = new NetworkMonitor();
    private volatile NetworkMonitorConfig config;

    public static NetworkMonitor getInstance() {
        return INSTANCE;
    }

    public void init(NetworkMonitorConfig config) {
        this.config = config;
    }

    public NetworkMonitorConfig getConfig() {
        return config;
    }
}

// Stand-in for the monitoring SDK's watch service, which no package registry serves: it records
// that it was started.
package app.ha.watch.service;

import android.content.Context;

public class WatchService {
    private static final WatchService INSTANCE = new WatchService();
    private volatile boolean started;

    public static WatchService getInstance() {
        return INSTANCE;
    }

    public void start(Context context, String channel, Boolean debug) {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}

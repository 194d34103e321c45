// Stand-in for the monitoring SDK's event dispatcher, which no package registry serves: it keeps
// the last event dispatched.
package app.ha.adapter.core.support.watch;

public class EventDispatcher {
    private static volatile WatchEvent lastEvent;

    public static void start(WatchEvent event) {
        lastEvent = event;
    }

    public static WatchEvent getLastEvent() {
        return lastEvent;
    }
}

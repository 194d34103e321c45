// Stand-in for the monitoring SDK's AppMonitor, which no package registry serves: it keeps the
// monitor that the app installs.
package anet.channel.appmonitor;

public class AppMonitor {
    private static volatile IAppMonitor apmMonitor;

    public static void setApmMonitor(IAppMonitor monitor) {
        apmMonitor = monitor;
    }

    public static IAppMonitor getApmMonitor() {
        return apmMonitor;
    }
}

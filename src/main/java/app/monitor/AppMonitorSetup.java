/*
 * Registers an anonymous IAppMonitor that declares no members of its own through
 * AppMonitor.setApmMonitor.
 */
package app.monitor;

import anet.channel.appmonitor.AppMonitor;
import anet.channel.appmonitor.IAppMonitor;

public class AppMonitorSetup {
    public static void installMonitor(){
        AppMonitor.setApmMonitor(new IAppMonitor() {

        });
    }

}

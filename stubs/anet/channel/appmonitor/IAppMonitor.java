// Stand-in for the monitoring SDK's APM monitor interface, which no package registry serves.
package anet.channel.appmonitor;

public interface IAppMonitor {
}

// Stand-in for the monitoring SDK's watch start event, which no package registry serves.
package app.ha.adapter.core.support.watch;

public class WatchEvent {
}

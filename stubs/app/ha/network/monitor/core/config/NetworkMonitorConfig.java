// Stand-in for the monitoring SDK's network monitor settings, which no package registry serves.
package app.ha.network.monitor.core.config;

import android.app.Application;

public class NetworkMonitorConfig {
    private Application application;
    private String appKey;
    private String appSecret;
    private String utdid;
    private String channel;
    private String version;
    private String appId;
    private String userNick;

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setUtdid(String utdid) {
        this.utdid = utdid;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}

package app.ha.adapter.api;

import android.app.Application;
import android.content.Context;

/**
 * The parameters every plugin is started with; a plugin checks the ones it needs.
 */
public class PluginParams {
    public Application application;
    public Context context;
    public String appKey;
    public String appSecret;
    public String channel;
    public String version;
    public String userNick;
    public String utdid;
}

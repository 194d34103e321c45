package app.ha.adapter.api;

/**
 * A monitoring plugin that BaseApp starts with the shared parameters.
 */
public interface HaPlugin {
    void start(PluginParams params);

    String getName();
}

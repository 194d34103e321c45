/*
 * Callback that receives GPU and CPU description strings and a computed device score.
 */
package app.device;

public interface DeviceInfoListener {
    void onGpuInfo(String vendor, String renderer);
    void onCpuInfo(String hardware, String processor);
    void onScore(int score);
}

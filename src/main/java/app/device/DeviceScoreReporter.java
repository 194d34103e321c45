/*
 * Computes an overall device score from the sub-score classes in this package and forwards it,
 * along with GPU and CPU details, to a wrapped listener. The score is cached under DEVICE_SCORE in
 * the private "apm" SharedPreferences. getDeviceScore builds a fresh hardware-info object, passing
 * this reporter to it, and stores it in hardwareInfo; fetchGpuInfo does nothing until that has
 * happened. loadCachedScore replays the cached GPU, CPU and score values when all of them are
 * present, and otherwise computes and stores a new score.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.taobao.monitor.adapter.device.ApmHardWareInfo;

import app.core.AppContextHolder;

public class DeviceScoreReporter implements DeviceInfoListener {

    public final DeviceInfoListener listener;
    /**
     * Stays null until getDeviceScore runs, and is replaced on every call.
     */
    public ApmHardWareInfo hardwareInfo;

    public DeviceScoreReporter(DeviceInfoListener delegate) {
        this.listener = delegate;
    }

    @Override
    public void onGpuInfo(String vendor, String renderer) {
        // Forwards the GPU strings first, then recomputes the whole score, which also replaces
        // hardwareInfo. The result is saved under DEVICE_SCORE, the key loadCachedScore reads
        // back.
        listener.onGpuInfo(vendor, renderer);
        int baseScore = getDeviceScore();
        listener.onScore(baseScore);
        SharedPreferences apmPrefs = AppContextHolder.getInstance().getContext().getSharedPreferences("apm", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = apmPrefs.edit();
        editor.putInt("DEVICE_SCORE", baseScore);
        editor.apply();
    }

    @Override
    public void onCpuInfo(String hardware, String processor) {
        listener.onCpuInfo(hardware, processor);
    }

    @Override
    public void onScore(int score) {
        listener.onScore(score);
    }

    // Weighted sum of all sub-scores, capped at 100
    public final int getDeviceScore() {

        float baseScore = 0;
        float sdkSubScore = 0;
        float memorySubScore = 0;
        float displayScore = 0;
        float processorsSubScore = 0;
        float ramSubScore = 0;
        float gpuSubScore = 0;
        float hardwareSubScore = 0;
        float totalDeviceStorageSubScore = 0;
        float glEsSubScore = 0;
        float dataFolderAgeSubScore = 0;
        float modelScore = 0;
        float gpuBonus = 0;

        hardwareInfo = new ApmHardWareInfo(this);

        baseScore = new BaseScore().score();
        processorsSubScore = new CpuScore().score();
        GpuScore gpuScoreInstance = new GpuScore(hardwareInfo);
        gpuSubScore = gpuScoreInstance.score();
        sdkSubScore = new SdkScore().score();

        ramSubScore = new RamScore().score();
        memorySubScore = new MemoryScore().score();
        displayScore = new DisplayScore().score();

        totalDeviceStorageSubScore = new StorageScore().score();
        glEsSubScore = new GlEsScore().score();
        dataFolderAgeSubScore = new DataAgeScore().score();
        // The bonus comes from the same GpuScore instance that produced gpuSubScore, using the
        // hardwareInfo built just above.
        gpuBonus = gpuScoreInstance.bonus(hardwareInfo);
        hardwareSubScore = new HardwareScore(hardwareInfo).score();

        // A hardware score of 0 means the model score is derived from the CPU and GPU instead,
        // truncated to an int. For example, CPU 9, GPU 8 and bonus 2 give (int)(4.5 + 4 + 0.5) =
        // 9.
        if (hardwareSubScore == 0) {
            modelScore = (int) ((processorsSubScore * 0.5f) + (gpuSubScore * 0.5f) +(gpuBonus * 0.25f));
        } else {
            modelScore = hardwareSubScore;
        }

        // GPU and RAM carry the heaviest weights. For example, base 10, model 9, CPU 9, GPU 8, SDK
        // 10, RAM 9, memory 8, display 6, storage 6, GL ES 8 and age 8 sum to 10 + 9 + 4.5 + 16 +
        // 10 + 13.5 + 4 + 3 + 3 + 4 + 8 = 85.
        float weightedFinal =
                baseScore
                        + modelScore
                        + processorsSubScore * .5f
                        + gpuSubScore * 2f
                        + sdkSubScore
                        + ramSubScore * 1.5f
                        + memorySubScore * .5f
                        + displayScore * .5f
                        + totalDeviceStorageSubScore * .5f
                        + glEsSubScore * .5f
                        + dataFolderAgeSubScore;

        // Round float to Int values
        int finalScore = Math.round(weightedFinal);
        // Anything above 100 after rounding is clamped to 100.
        if (finalScore > 100) return 100;
        return finalScore;
    }

    /**
     * Returns true only when the GPU names, the CPU names and a stored score are all present; -1
     * marks a missing score. When any piece is missing, the code falls through to a full
     * recompute, so GPU or CPU callbacks may already have fired before the fresh score is sent.
     */
    public boolean loadCachedScore() {

      SharedPreferences apmPrefs = AppContextHolder.getInstance().getContext().getSharedPreferences("apm", Context.MODE_PRIVATE);
      
      String gpuVendor =  apmPrefs.getString("GPU_NAME", "");
      String gpuRenderer =  apmPrefs.getString("GPU_BRAND", "");
      if (!TextUtils.isEmpty(gpuRenderer) && !TextUtils.isEmpty(gpuVendor)) {
        listener.onGpuInfo(gpuVendor, gpuRenderer);

        String cpuName =  apmPrefs.getString("CPU_NAME", "");
        String cpuBrand =  apmPrefs.getString("CPU_BRAND", "");
        if (!TextUtils.isEmpty(cpuName) && !TextUtils.isEmpty(cpuBrand)) {
          listener.onCpuInfo(cpuName, cpuBrand);

          int score = apmPrefs.getInt("DEVICE_SCORE", -1);
          if (score != -1) {
            listener.onScore(score);
            return true;
          }
        }
      }

      int baseScore = getDeviceScore();
      listener.onScore(baseScore);
      SharedPreferences.Editor editor = apmPrefs.edit();
      editor.putInt("DEVICE_SCORE", baseScore);
      editor.apply();

      return false;
    }

    public void fetchGpuInfo(Activity activity) {
      if (hardwareInfo != null) {
        // Asks for GPU info again only when either of the fields h or i is still empty.
        if (TextUtils.isEmpty(hardwareInfo.h) || TextUtils.isEmpty(hardwareInfo.i)) {
          hardwareInfo.getGpuInfo(activity);
        }
      }
    }
}

/*
 * Measures total RAM in MB at construction, preferring the activity manager's MemoryInfo and
 * falling back to the first line of /proc/meminfo. It then normalizes the value: under 256 becomes
 * 256, 256 to 511 becomes 512, and 512 or more rounds up to a whole gigabyte. score() maps the
 * normalized value to a tier.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

import app.core.AppContextHolder;

public class RamScore{

  public long totalRamMb = 0;


  public RamScore(){
    measureTotalRam();
  }

  public int score(){

    if (totalRamMb >= 1024*6){
      return 10;
    }
    else if (totalRamMb >= 1024*4){
      return 9;
    }
    else if (totalRamMb >= 1024*3){
      return 7;
    }
    else if (totalRamMb >= 1024*2){
      return 5;
    }
    else if (totalRamMb >= 1024){
      return 3;
    }
    else if (totalRamMb >= 512){
      return 1;
    }

    // Reached for values under 512, which includes the normalized 256 and the 0 left when no
    // activity manager is available.
    return 8;
  }


  public final int readMemTotalMb() {
    int totalMem = 1024;
    try {
      FileReader fileReader = new FileReader("/proc/meminfo");
      BufferedReader reader = new BufferedReader(fileReader);
      String str = reader.readLine();
      reader.close();
      // Strips the label, unit and spaces, then converts kB to MB. For example, "MemTotal: 3882412
      // kB" gives 3882412 / 1024 = 3791. A null line gives 0, and a parse failure keeps 1024.
      totalMem =
          (str != null
              ? Integer.parseInt(
              str.replace("MemTotal:", "").replace("kB", "").replace(" ", ""))
              : 0)
              / 1024;
    } catch (Exception e) {
    }
    return totalMem;
  }

  public final void measureTotalRam() {
    ActivityManager activityManager =
        (ActivityManager)
            AppContextHolder.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);

    if (activityManager != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        try {
          ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
          activityManager.getMemoryInfo(memoryInfo);
          // totalMem is in bytes, so dividing twice by 1024 gives MB.
          totalRamMb = memoryInfo.totalMem / 1024 / 1024;
        } catch (Throwable unused) {
          this.totalRamMb = readMemTotalMb();
        }
      } else {
        totalRamMb = readMemTotalMb();
      }

      if (totalRamMb < 256) {
        totalRamMb = 256;
      }
      else if (totalRamMb >= 512) {
        // Round up to the next whole gigabyte
        for (int i = 1; i <= 20; i++) {
          // The strict comparison bumps exact multiples up: 3800 becomes 4096, but exactly 4096
          // becomes 5120. Values of 20480 or more are left unchanged.
          if (totalRamMb < 1024 * i) {
            totalRamMb = 1024 * i;
            return;
          }
        }
      } else {
        totalRamMb = 512;
      }
    }
  }
}

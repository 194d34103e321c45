/*
 * Rates the CPU by the highest top clock among its cores. The constructor reads each cpuN entry's
 * maximum frequency under sysfs and keeps the largest in maxFreqKhz, and score maps that kHz value
 * to a tier.
 */
package app.device;

import com.taobao.monitor.adapter.device.ApmHardWareInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class HardwareScore{

  public long maxFreqKhz = 0;

  public HardwareScore(ApmHardWareInfo hardwareInfo) {
    File[] cpus = new File("/sys/devices/system/cpu").listFiles();
    if (cpus == null) {
      return;
    }
    for (File cpu : cpus) {
      // Matches the whole name, so sibling entries such as cpufreq or cpuidle are skipped.
      if (!cpu.getName().matches("cpu\\d+")) {
        continue;
      }
      try (BufferedReader reader = new BufferedReader(new FileReader(new File(cpu, "cpufreq/cpuinfo_max_freq")))) {
        // A missing file, a null line or a non-number is swallowed, so that core just doesn't
        // count.
        maxFreqKhz = Math.max(maxFreqKhz, Long.parseLong(reader.readLine().trim()));
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Tiers by the CPU's top clock, 1 to 10; 0 when no clock could be read.
   */
  public int score(){
    if (maxFreqKhz <= 0) {
      return 0;
    }
    // Integer division truncates, so 2841600 kHz gives 2841 MHz and tier 9, and 2999999 kHz gives
    // 2999, still tier 9.
    long mhz = maxFreqKhz / 1000;
    if (mhz >= 3000) {
      return 10;
    } else if (mhz >= 2800) {
      return 9;
    } else if (mhz >= 2400) {
      return 8;
    } else if (mhz >= 2000) {
      return 7;
    } else if (mhz >= 1800) {
      return 6;
    } else if (mhz >= 1500) {
      return 5;
    } else if (mhz >= 1200) {
      return 4;
    } else if (mhz >= 1000) {
      return 3;
    } else if (mhz >= 800) {
      return 2;
    }
    return 1;
  }

}

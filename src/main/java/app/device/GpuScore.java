package app.device;

import com.taobao.monitor.adapter.device.ApmHardWareInfo;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GpuScore{

  private static final Pattern ADRENO = Pattern.compile("adreno[^0-9]*(\\d)\\d\\d");

  public final String renderer;

  public GpuScore(ApmHardWareInfo hardwareInfo) {
    renderer = hardwareInfo == null || hardwareInfo.i == null ? "" : hardwareInfo.i.toLowerCase(Locale.ROOT);
  }

  /**
   * Scores the GPU renderer name from 1 to 10 by family and series, e.g. "Adreno (TM) 740" gives
   * 10 and "Mali-G52" 6. An unknown renderer gets a medium 5.
   */
  public int score(){
    Matcher adreno = ADRENO.matcher(renderer);
    if (adreno.find()) {
      int series = Integer.parseInt(adreno.group(1));
      return series >= 7 ? 10 : series >= 6 ? 8 : series >= 5 ? 6 : series >= 4 ? 4 : 2;
    }
    if (renderer.contains("immortalis")) {
      return 10;
    }
    if (renderer.contains("mali-g7")) {
      return 8;
    }
    if (renderer.contains("mali-g")) {
      return 6;
    }
    if (renderer.contains("mali") || renderer.contains("powervr")) {
      return 3;
    }
    return 5;
  }

  /**
   * 0 to 4 extra points for a high-end GPU: 4 for a score of 10, 2 for 8, else 0, and 0 when the
   * renderer is unknown.
   */
  public int bonus(ApmHardWareInfo hardwareInfo) {
    return Math.max(0, new GpuScore(hardwareInfo).score() - 6);
  }

}

/*
 * Scores the device by how long ago the /sdcard/Android folder was last modified. The score falls
 * back to 7 when the folder is missing or the check throws.
 */
package app.device;

import java.io.File;

public class DataAgeScore{

  public DataAgeScore(){
  }

  public int score(){
    float scr = 7.f;

    try {
      File f = new File("/sdcard/Android/");
      // Score by the age of the folder in 30-day months
      if (f.exists()) {
        long sysDate = System.currentTimeMillis();
        long fileDate = f.lastModified();
        // The absolute value makes a timestamp in the future count the same as one equally far in
        // the past; a month here is a flat 30 days.
        long diffms = Math.abs(sysDate - fileDate);
        long diffMonths = diffms / (3600 * 1000L * 24 * 30);

        float diffMonthsScore = 0;
        if (diffMonths > 100) {
          diffMonthsScore = 5.f;
        }
        else if (diffMonths > 50) {
          diffMonthsScore = 0.f;
        }
        else {
          // Drops linearly from 10 at zero months to 0 at 50 months. For example, 12 months gives
          // round(10 - 2.4) = round(7.6) = 8.
          diffMonthsScore = Math.round(10 - (diffMonths * .2f));
        }

        scr = diffMonthsScore;
      }
    }
    catch (Throwable t) {

    }

    int intScore = (int)scr;
    return intScore < 0 ? 5 : intScore;
  }
}

/*
 * Scores the standard and large per-app heap limits that the activity manager reports, each on its
 * own scale, and returns the integer average of the two.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;

import app.core.AppContextHolder;

public class MemoryScore {

    public int memoryClassMb = 0;
    public int largeMemoryClassMb = 0;

    public MemoryScore() {
      ActivityManager activityManager =
          (ActivityManager)
              AppContextHolder.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
      // Without an activity manager both limits stay 0, which yields tiers 4 and 1 and a score of
      // 2.
      if (activityManager != null) {
        memoryClassMb = activityManager.getMemoryClass();
        largeMemoryClassMb = activityManager.getLargeMemoryClass();
      }
    }

    public int score(){

      int score = 0;
      int memClass;
      int memLargeClass;

      // Strictly above 256 MB scores 10, while exactly 256 MB scores 8.
      if (memoryClassMb > 256) {
        memClass = 10;
      }
      else if (memoryClassMb >= 256) {
        memClass = 8;
      }
      else if (memoryClassMb >= 192) {
        memClass = 7;
      }
      else if (memoryClassMb >= 128) {
        memClass = 5;
      }
      else if (memoryClassMb >= 96) {
        memClass = 3;
      }
      else {
        memClass = 4;
      }

      if (largeMemoryClassMb >= 512) {
        memLargeClass = 10;
      }
      else if (largeMemoryClassMb >= 256) {
        memLargeClass = 8;
      }
      else if (largeMemoryClassMb >= 128) {
        memLargeClass = 6;
      }
      else
        memLargeClass = 1;

      // Average of the two sub-scores
      score = (memClass + memLargeClass ) / 2;

      // Integer division truncates the average. For example, memory class 192 (tier 7) and large
      // class 512 (tier 10) give 17 / 2 = 8.
      return score;
    }
}

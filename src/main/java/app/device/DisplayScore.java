package app.device;

import android.content.Context;
import android.util.DisplayMetrics;

import app.core.AppContextHolder;

public class DisplayScore{

  public float displayDensity = 0;
  public int displayPixelWidth = 0;
  public int displayPixelHeight = 0;

  public DisplayScore() {

    Context ctx =  AppContextHolder.getInstance().getContext();

      try {
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        if (displayMetrics != null) {

          displayDensity = displayMetrics.density;
          displayPixelWidth = displayMetrics.widthPixels;
          displayPixelHeight = displayMetrics.heightPixels;
        }
      } catch (Throwable unused) {
      }
  }

  /**
   * Width times height does not depend on orientation. Example: density 2.75 gives 8, and
   * 1080x2400 = 2,592,000 pixels is above 1920*1080 and gives 8, so the score is 8. The float
   * average is rounded, so 9 and 8 give 9.
   */
  public int score(){
    // Average of a density score and a resolution score
    float fScore = 0;
    float score2 = 0;

    // Unknown display size gets a medium score
    if (displayPixelWidth == 0 || displayPixelHeight == 0) {
      return 5;
    }

    // Density score
    if (displayDensity <= 1.4f) {
      fScore = 1;
    }
    else if (displayDensity <= 1.5f) {
      fScore = 2;
    }
    else if (displayDensity <= 2.0f) {
      fScore = 4;
    }
    else if (displayDensity <= 2.5f) {
      fScore = 6;
    }
    else if (displayDensity <= 3.f) {
      fScore = 8;
    }
    else if (displayDensity <= 3.5f) {
      fScore = 9;
    } else {
      fScore = 10;
    }

    int allPixels = displayPixelWidth * displayPixelHeight;

    // Resolution score
    if (allPixels >= 4096 * 2160) {
      score2 = 10;
    }
    else if (allPixels >= 2560 * 1440) {
      score2 = 9;
    }
    else if (allPixels > 1920 * 1080) {
      score2 = 8;
    }
    else if (allPixels == 1920 * 1080) {
      score2 = 7;
    }
    else if (allPixels > 1280 * 720) {
      score2 = 6;
    }
    else if (allPixels >= 1280 * 720) {
      score2 = 4;
    }
      else if (allPixels >= 1024 * 768) {
        score2 = 3;
      }
      else if (allPixels >= 800 * 768) {
        score2 = 2;
      }
        else {
          score2 = 1;
        }

    int finalScore = Math.round((fScore + score2) / 2);
    return finalScore;
  }
}

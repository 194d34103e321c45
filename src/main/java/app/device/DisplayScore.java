/*
 * Reads display density and pixel size from the app context's resources once, at construction. The
 * score is the average of a density tier and a resolution tier, each ranging from 1 to 10.
 */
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

      // Any failure leaves all three fields at 0, which score() treats as an unknown display.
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

  public int score(){
    // Average of a density score and a resolution score
    float densityScore = 0;
    float resolutionScore = 0;

    // Unknown display size gets a medium score
    if (displayPixelWidth == 0 || displayPixelHeight == 0) {
      return 5;
    }

    // Density score
    if (displayDensity <= 1.4f) {
      densityScore = 1;
    }
    else if (displayDensity <= 1.5f) {
      densityScore = 2;
    }
    else if (displayDensity <= 2.0f) {
      densityScore = 4;
    }
    else if (displayDensity <= 2.5f) {
      densityScore = 6;
    }
    else if (displayDensity <= 3.f) {
      densityScore = 8;
    }
    else if (displayDensity <= 3.5f) {
      densityScore = 9;
    } else {
      densityScore = 10;
    }

    // Width times height is the same in either orientation, so rotation does not change the tier.
    int allPixels = displayPixelWidth * displayPixelHeight;

    // Resolution score
    if (allPixels >= 4096 * 2160) {
      resolutionScore = 10;
    }
    else if (allPixels >= 2560 * 1440) {
      resolutionScore = 9;
    }
    else if (allPixels > 1920 * 1080) {
      // A resolution of exactly 1920x1080 scores 7 and anything larger, up to 1440p, scores 8.
      // Likewise exactly 1280x720 scores 4 while anything above it scores 6.
      resolutionScore = 8;
    }
    else if (allPixels == 1920 * 1080) {
      resolutionScore = 7;
    }
    else if (allPixels > 1280 * 720) {
      resolutionScore = 6;
    }
    else if (allPixels >= 1280 * 720) {
      resolutionScore = 4;
    }
      else if (allPixels >= 1024 * 768) {
        resolutionScore = 3;
      }
      else if (allPixels >= 800 * 768) {
        resolutionScore = 2;
      }
        else {
          resolutionScore = 1;
        }

    // Both tiers are floats, so the halves survive until rounding. For example, density 2.0 (tier
    // 4) with 1920x1080 (tier 7) gives round(5.5) = 6.
    int finalScore = Math.round((densityScore + resolutionScore) / 2);
    return finalScore;
  }
}

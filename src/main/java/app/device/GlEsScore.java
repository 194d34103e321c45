/*
 * Reads the OpenGL ES version from the activity manager's device configuration at construction,
 * keeping 2.0 when it cannot be read or parsed, and maps it to a score.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;

import app.core.AppContextHolder;

public class GlEsScore{


  public float glEsVersion = 2.0f;


  public GlEsScore(){

    ActivityManager activityManager =
        (ActivityManager)
            AppContextHolder.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);

    if (activityManager != null) {
      try{
        // Float.valueOf throws on text it cannot parse; the catch keeps the 2.0 default.
        glEsVersion = Float.valueOf(activityManager.getDeviceConfigurationInfo().getGlEsVersion());
      }
      catch (Throwable ex) {
      }
    }
  }

  public int score(){

    if (glEsVersion > 4.0f){
      return 10;
    }
    else if (glEsVersion >= 4.0f){
      return 9;
    }
    else if (glEsVersion >= 3.2f){
      return 8;
    }
    else if (glEsVersion >= 3.1f){
      return 7;
    }
    else if (glEsVersion >= 3.0f){
      return 6;
    }
    else if (glEsVersion >= 2.0f){
      return 3;
    }

    // Versions below 2.0 fall through to here and score 8.
    return 8;
  }
}

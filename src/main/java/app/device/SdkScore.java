/*
 * Maps the running Android API level to a score, from 10 for Oreo and later down to 1 below Jelly
 * Bean.
 */
package app.device;

import android.os.Build;

public class SdkScore{

  public SdkScore() {
  }

  public int score(){
    int sdkInt = Build.VERSION.SDK_INT;
    // The thresholds are checked newest first, so the first one met wins; levels between KitKat
    // and Lollipop score 5.
    if (sdkInt >= Build.VERSION_CODES.O) {
      return 10;
    } else if (sdkInt >= Build.VERSION_CODES.N) {
      return 9;
    } else if (sdkInt >= Build.VERSION_CODES.M) {
      return 8;
    } else if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
      return 7;
    } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
      return 5;
    } else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      return 4;
    } else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return 3;
    } else if (sdkInt >= Build.VERSION_CODES.JELLY_BEAN) {
      return 2;
    } else {
      return 1;
    }
  }


}

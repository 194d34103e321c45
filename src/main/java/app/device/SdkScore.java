package app.device;

import android.os.Build;

public class SdkScore{

  public SdkScore() {
  }

  /**
   * Higher API levels score higher; API 26 and up gets the maximum of 10.
   */
  public int score(){
    int sdkInt = Build.VERSION.SDK_INT;
    if (sdkInt >= 26) {
      return 10;
    } else if (sdkInt >= 24) {
      return 9;
    } else if (sdkInt >= 23) {
      return 8;
    } else if (sdkInt >= 21) {
      return 7;
    } else if (sdkInt >= 19) {
      return 5;
    } else if (sdkInt >= 18) {
      return 4;
    } else if (sdkInt >= 17) {
      return 3;
    } else if (sdkInt >= 16) {
      return 2;
    } else {
      return 1;
    }
  }


}

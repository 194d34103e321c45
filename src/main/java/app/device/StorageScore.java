package app.device;

import android.os.Environment;
import android.os.StatFs;

public class StorageScore{


  /**
   * Used when StatFs fails; score() also substitutes defaults for values of 0 or less.
   */
  public int totalStorageGB = 48;
  public int availableStorageGB = 48;


  public StorageScore(){

    try {

      String path = Environment.getDataDirectory().getPath();
      StatFs stats = new StatFs(path);
      long blockSize = stats.getBlockSize();

      long totalBlocks = stats.getBlockCount();
      // The byte count is truncated to whole GB, e.g. 4096 B * 30,000,000 blocks is about 114.4
      // GB, stored as 114.
      totalStorageGB = (int) (blockSize* totalBlocks /1024/1024/1024);

      long availableBlocks = stats.getAvailableBlocks();
      availableStorageGB = (int) (blockSize* availableBlocks/1024/1024/1024);
    }
    catch (Exception ex) {
    }
  }

  public int score(){

    if (totalStorageGB <= 0)
      totalStorageGB = 48;

    // Less than 1 GB free truncates to 0 and is replaced by 24, which is 50% of the default total.
    if (availableStorageGB <= 0)
      availableStorageGB = 24;

    int score1;
    int score2 = 6;


    // Total capacity score
    if (totalStorageGB >= 220) {
      score1 = 10;
    }
    else if (totalStorageGB >= 100) {
      score1 = 9;
    }
    else if (totalStorageGB >= 80) {
      score1 = 8;
    }
    else if (totalStorageGB >= 48) {
      score1 = 6;
    }
    else if (totalStorageGB >= 24) {
      score1 = 5;
    }
    else if (totalStorageGB >= 10) {
      score1 = 2;
    }
    else if (totalStorageGB >= 5) {
      score1 = 1;
    }
    else {
      score1 = 0;
    }

    // Free space percentage score
    int ratio = availableStorageGB * 100 / totalStorageGB;
    if (ratio >= 80) {
      score2 = 10;
    }
    else if (ratio >= 70){
      score2 = 9;
    }
    else if (ratio >= 60){
      score2 = 8;
    }
    else if (ratio >= 50){
      score2 = 7;
    }
    else if (ratio >= 40){
      score2 = 6;
    }
    else if (ratio >= 30){
      score2 = 5;
    }
    else if (ratio >= 20){
      score2 = 4;
    }
    else if (ratio >= 10){
      score2 = 3;
    }
    else if (ratio >= 5){
      score2 = 2;
    }
    else if (ratio >= 1){
      score2 = 1;
    }
    else {
      score2 = 0;
    }

    // The int division truncates before Math.round, so (9 + 6) / 2 gives 7.
    int finalScore = Math.round((score1 + score2) / 2);

    return finalScore;
  }
}

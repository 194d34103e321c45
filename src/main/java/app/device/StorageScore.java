/*
 * Reads the total and available space of the data partition through StatFs at construction. It
 * scores the average of a capacity tier and a free-space percentage tier. Both fields start at 48
 * GB, and score() replaces non-positive values with 48 GB total and 24 GB free.
 */
package app.device;

import android.os.Environment;
import android.os.StatFs;

public class StorageScore{


  public int totalStorageGB = 48;
  public int availableStorageGB = 48;


  public StorageScore(){

    try {

      String path = Environment.getDataDirectory().getPath();
      StatFs stats = new StatFs(path);
      // Holding the block size in a long makes the block multiplications below run in long,
      // avoiding int overflow.
      long blockSize = stats.getBlockSize();

      long totalBlocks = stats.getBlockCount();
      // Truncates to whole gigabytes. For example, 4096-byte blocks times 30,000,000 blocks gives
      // 122,880,000,000 bytes, or 114 GB.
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

    if (availableStorageGB <= 0)
      availableStorageGB = 24;

    int capacityScore;
    int freeSpaceScore = 6;


    // Total capacity score
    if (totalStorageGB >= 220) {
      capacityScore = 10;
    }
    else if (totalStorageGB >= 100) {
      capacityScore = 9;
    }
    else if (totalStorageGB >= 80) {
      capacityScore = 8;
    }
    else if (totalStorageGB >= 48) {
      capacityScore = 6;
    }
    else if (totalStorageGB >= 24) {
      capacityScore = 5;
    }
    else if (totalStorageGB >= 10) {
      capacityScore = 2;
    }
    else if (totalStorageGB >= 5) {
      capacityScore = 1;
    }
    else {
      capacityScore = 0;
    }

    // Free space percentage score
    int ratio = availableStorageGB * 100 / totalStorageGB;
    // The percentage is truncated to an integer. For example, 20 GB free of 114 GB gives 2000 /
    // 114 = 17, which scores 3.
    if (ratio >= 80) {
      freeSpaceScore = 10;
    }
    else if (ratio >= 70){
      freeSpaceScore = 9;
    }
    else if (ratio >= 60){
      freeSpaceScore = 8;
    }
    else if (ratio >= 50){
      freeSpaceScore = 7;
    }
    else if (ratio >= 40){
      freeSpaceScore = 6;
    }
    else if (ratio >= 30){
      freeSpaceScore = 5;
    }
    else if (ratio >= 20){
      freeSpaceScore = 4;
    }
    else if (ratio >= 10){
      freeSpaceScore = 3;
    }
    else if (ratio >= 5){
      freeSpaceScore = 2;
    }
    else if (ratio >= 1){
      freeSpaceScore = 1;
    }
    else {
      freeSpaceScore = 0;
    }

    // Both tiers are ints, so the division truncates before Math.round sees it. For example, 9 + 4
    // gives 6.
    int finalScore = Math.round((capacityScore + freeSpaceScore) / 2);

    return finalScore;
  }
}

/*
 * Maps the processor count the Java runtime reports to a score from 2 to 10, with 16 or more
 * processors earning 10.
 */
package app.device;

public class CpuScore{

  public CpuScore() {
  }

  public int score(){
    int num = Runtime.getRuntime().availableProcessors();
    if (num >= 16) {
      return 10;
    } else if (num >= 8) {
      return 9;
    } else if (num >= 6) {
      return 8;
    } else if (num >= 4) {
      return 6;
    } else if (num >= 2) {
      return 4;
    }
    return 2;
  }

}

package app.device;

public class BaseScore{

  public BaseScore() {
  }

  /**
   * The weighted sub-scores of the best device add up to 90, so these base points let it reach
   * 100.
   */
  public int score(){
    return 10;
  }

}

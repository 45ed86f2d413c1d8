package dortavan.util;

/**
 * Tickerから一定間隔で呼び出される処理を表します。
 */
public interface Tickable {

  /**
   * ティックごとに呼び出されます。
   */
  public void tick();
}

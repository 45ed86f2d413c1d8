/*
 * Base for named states: each holds a fixed name, used by toString and by getName, which also
 * accepts null.
 */
package jp.co.belvinor.wrc.util;

/**
 * 状態の基底クラス (CommunicatorState, SessionState, TopicState).
 */
public abstract class State {
  public final String name;

  /** step は状態ごとの番号 (呼び出し側は使わない). */
  protected State(String name, int step) {
    this.name = name;
  }

  public static String getName(State state) {
    return (state != null) ? state.name : null;
  }

  /**
   * この状態で許されない操作の例外を返す (投げるのは呼び出し側, 状態は変えない).
   */
  protected RuntimeException createIllegalStateException(Stateful that, String op) {
    // E.g. the message reads "<object>: Illegal operation send in state Closed" for op send in
    // state Closed.
    return new IllegalStateException(that + ": Illegal operation " + op + " in state " + name);
  }

  public String toString() {
    return name;
  }
}

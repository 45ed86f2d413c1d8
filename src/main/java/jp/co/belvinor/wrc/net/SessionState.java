/*
 * Supplies the default reaction of every session state: each event that would move the session
 * throws the exception built by createIllegalStateException, naming the call. A concrete state
 * therefore overrides only the events it permits, and any other event in that state fails at once.
 * The probes answer false, and flush and arrangeIssue do nothing, so those calls pass quietly in a
 * state that doesn't override them.
 */
package jp.co.belvinor.wrc.net;

import jp.co.belvinor.wrc.util.State;

public abstract class SessionState extends State
  implements Session.ListenerInformer
{
  public SessionState(String name, int substate)
  {
    super(name, substate);
  }

  /*-----------------------------------------------------------------------*
   * アクセス―
   *-----------------------------------------------------------------------*/

  /*
   * 通信オブジェクトから呼び出されるメソッド
   */
  protected void included(Session session,
                          Communicator comm,
                          String sessionKey)
  {
    throw createIllegalStateException(session, "included(Communicator, Object)");
  }
  protected void excluded(Session session)
  {
    throw createIllegalStateException(session, "excluded()");
  }

  /*
   * セッションのプローブメソッド
   */
  protected boolean isOpenable(Session session)
  {
    return false;
  }
  protected boolean isClosable(Session session)
  {
    return false;
  }

  /**
   * Unlike the other probes this takes no session, so an override can answer only from the state
   * itself.
   */
  protected boolean isOpen()
  {
    return false;
  }

  /*
   * セッションの状態を変化させるメソッド
   */
  protected void open(Session session)
  {
    throw createIllegalStateException(session, "open()");
  }
  protected void close(Session session)
  {
    throw createIllegalStateException(session, "close()");
  }
  /**
   * A state that must act on a flush overrides this; every other state lets the request pass.
   */
  protected void flush(Session session)
  {
    // Default: フラッシュリクエストは無視する．
  }

  /*
   * Issueを伴う状態遷移画像関係
   */
  protected void accepted(Session session, Issue issue)
  {
    throw createIllegalStateException(session, "accepted(Issue)");
  }
  protected void rejected(Session session, Issue issue)
  {
    throw createIllegalStateException(session, "rejected(Issue)");
  }
  protected void timeout(Session session, Issue issue)
  {
    throw createIllegalStateException(session, "timeout(Issue)");
  }

  /*
   * 同期通信用メソッド
   */
  protected void arrangeIssue(Session session, Issue issue)
  {
  }

  /*
   * 異常関係メソッド
   */
  protected void hang(Session session)
  {
    throw createIllegalStateException(session, "hang()");
  }
}

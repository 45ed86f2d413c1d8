/*
 * Supplies the default reaction of every topic state: each event method throws the exception built
 * by createIllegalStateException, naming the call, and the probes isAppliable and isCancelable
 * answer false. The states declared in Topic override only the events they accept. An apply,
 * cancel, write, issue, acceptance, timeout, shut or suspension arriving in a state not prepared
 * for it fails at once.
 */
package jp.co.belvinor.wrc.net;

import java.io.DataOutput;
import java.io.IOException;

import jp.co.belvinor.wrc.util.State;

public abstract class TopicState extends State
{
  public TopicState(String name, int substate)
  {
    super(name, substate);
  }

  /*-----------------------------------------------------------------------*
   * アクセス―
   *-----------------------------------------------------------------------*/

  /*
   * Communicator から呼び出されるアクセス―
   */
  protected void registered(Topic topic, Session session, String topicKey)
  {
    throw createIllegalStateException(topic, "registered(Session, Object)");
  }
  protected void removed(Topic topic)
  {
    throw createIllegalStateException(topic, "removed()");
  }

  /*
   * プローブメソッド
   */
  protected boolean isAppliable(Topic topic)
  {
    // Answering false keeps Topic.isAppliable and isCancelable usable as guards in any state, so
    // callers can test before apply or cancel instead of catching the throw.
    return false;
  }
  protected boolean isCancelable(Topic topic)
  {
    return false;
  }

  /*
   * ステートメント (statement) 実行
   */
  protected void apply(Topic topic)
  {
    throw createIllegalStateException(topic, "apply()");
  }
  protected void cancel(Topic topic)
  {
    throw createIllegalStateException(topic, "cancel()");
  }

  /*
   * Session から呼び出されるアクセス―
   */
  protected void writeRequest(Topic topic, DataOutput dos)
    throws IOException
  {
    throw createIllegalStateException(topic, "writeRequest(DataOutput)");
  }
  protected void carryIssue(Topic topic, Issue issue)
  {
    throw createIllegalStateException(topic, "carryIssue(Issue)");
  }

  /*
   * Issue を伴う状態変化画像
   */    
  protected void accepted(Topic topic, Issue issue)
  {
    throw createIllegalStateException(topic, "accepted(Issue)");
  }
  protected void rejected(Topic topic, Issue issue)
  {
    throw createIllegalStateException(topic, "rejected(Issue)");
  }
  protected void timeout(Topic topic)
  {
    throw createIllegalStateException(topic, "timeout()");
  }

  /*
   * シャットダウン専用メソッド
   */
  protected void shut(Topic topic)
  {
    // Among the states declared in Topic, only OFF keeps this default, so shutting an unregistered
    // topic throws.
    throw createIllegalStateException(topic, "shut()");
  }

  /*
   * トピックが一時的に受信を中断した場合
   */
  protected void suspended(Topic topic)
  {
    // Among the states declared in Topic, only ENGAGED overrides this.
    throw createIllegalStateException(topic, "suspended()");
  }
  
}

/*
 * Drives one topic of a session through a state machine: every event method hands the call to the
 * current TopicState, and each of the six state constants decides whether the event is allowed,
 * which state comes next and which do-hook runs. A topic moves from OFF to READY when registered,
 * then to APPLYING on apply, where the session's writeRequest sends the apply request. It moves to
 * ENGAGED once accepted and passes through CANCELING back to READY, and shut returns any state
 * after registration to READY. Subclasses write requests and handle issues through the abstract
 * do-methods, which share the timer, session and issue count.
 */
package jp.co.belvinor.wrc.net;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import jp.co.belvinor.wrc.util.State;
import jp.co.belvinor.wrc.util.Stateful;
import jp.co.belvinor.wrc.util.Timer;
import jp.co.belvinor.wrc.util.Util;

public abstract class Topic
  implements Stateful
{
  /*-----------------------------------------------------------------------*
   * プロパティ
   *-----------------------------------------------------------------------*/
  
  /*
   * トピック状態
   */
  protected static final TopicState OFF = new TopicState("OFF", 1) {
    protected void registered(Topic topic,
                              Session session,
                              String topicKey)
    {
      // In most transitions setState comes before the hook, so the hook already sees the new
      // state, and any event it raises is judged by that state.
      topic.setState(READY);
      topic.doRegistered(session, topicKey);
    }
  };  
  
  protected static final TopicState READY = new TopicState("READY", 2) {
    protected void removed(Topic topic)
    {
      topic.setState(OFF);
      topic.doRemoved();
    }
    
    protected boolean isAppliable(Topic topic)
    {
      return topic.doIsAppliable();
    }
    protected void apply(Topic topic)
    {
      topic.setState(APPLYING);
      topic.doApply();
    }

    // READY takes carryIssue and writeRequest as no-ops, so an issue or queued write that arrives
    // after the topic went back to READY is dropped instead of throwing. Shut here only re-enters
    // READY, with no doShut.
    protected void carryIssue(Topic topic, Issue issue)
    {
      // 何もしない.
    }
    protected void writeRequest(Topic topic, DataOutput dos)
      throws IOException
    {
      // 何もしない.
    }

    protected void shut(Topic topic)
    {
      topic.setState(READY);
    }    
  };  

  protected static final TopicState APPLYING = new TopicState("APPLYING", 3) {
    protected boolean isCancelable(Topic topic)
    {
      return topic.doIsCancelable();
    }
    protected void cancel(Topic topic)
    {
      // Only the state changes here; unlike cancel in ENGAGED, doCancel is not called.
      topic.setState(CANCELING);
    }
    protected void writeRequest(Topic topic, DataOutput dos)
      throws IOException
    {
      topic.doRequestApply(dos);
      // With limit 0 the topic goes to ENGAGED as soon as the apply request is written, without
      // waiting for accepted.
      if (topic.limit == 0)
      {
        topic.setState(ENGAGED);
      }
    }
    protected void carryIssue(Topic topic, Issue issue)
    {
      // Issues arriving before acceptance go to doApplyResponded and are not routed through
      // doCarryIssue here, so this path neither counts them nor stops the timer.
      topic.doApplyResponded(issue);
    }
    protected void shut(Topic topic)
    {
      // doShut runs while the old state is still set, and READY is entered only afterwards.
      topic.doShut();
      topic.setState(READY);
    }    

    protected void accepted(Topic topic, Issue issue)
    {
      topic.setState(ENGAGED);
      topic.doApplyAccepted(issue);
    }
    protected void rejected(Topic topic, Issue issue)
    {
      topic.setState(READY);
      topic.doApplyRejected(issue);
    }
    protected void timeout(Topic topic)
    {
      topic.setState(READY);
      topic.doApplyTimeout();
    }
  };  

  protected static final TopicState ENGAGED = new TopicState("ENGAGED", 4) {
    protected boolean isCancelable(Topic topic)
    {
      return topic.doIsCancelable();
    }
    protected void cancel(Topic topic)
    {
      topic.setState(CANCELING);
      // CANCELING is set before doCancel pools the topic, so a writeRequest that follows finds
      // CANCELING and calls doRequestCancel.
      topic.doCancel();
    }
    protected void carryIssue(Topic topic, Issue issue)
    {
      topic.doCarryIssue(issue);
    }
    protected void shut(Topic topic)
    {
      topic.doShut();
      topic.setState(READY);
    }    
    protected void suspended(Topic topic)
    {
      topic.setState(SUSPENDED);
      topic.doSuspended();
    }
  };  

  protected static final TopicState CANCELING = new TopicState("CANCELING", 5) {
    protected void writeRequest(Topic topic, DataOutput dos)
      throws IOException
    {
      topic.doRequestCancel(dos);
    }
    protected void carryIssue(Topic topic, Issue issue)
    {
      topic.doCancelResponded(issue);
    }
    protected void shut(Topic topic)
    {
      topic.doShut();
      topic.setState(READY);
    }    

    protected void accepted(Topic topic, Issue issue)
    {
      topic.setState(READY);
      topic.doCancelAccepted(issue);
    }
    protected void rejected(Topic topic, Issue issue)
    {
      topic.setState(READY);
      topic.doCancelRejected(issue);
    }
    protected void timeout(Topic topic)
    {
      topic.setState(READY);
      topic.doCancelTimeout();
    }
  };  

  protected static final TopicState SUSPENDED = new TopicState("SUSPENDED", 6) {
    protected void carryIssue(Topic topic, Issue issue)
    {
      // Returning to ENGAGED before doCarryIssue lets the limit check there cancel, since
      // SUSPENDED keeps the default isCancelable of false and its cancel throws.
      topic.setState(ENGAGED);
      topic.doCarryIssue(issue);
    }
    protected void shut(Topic topic)
    {
      topic.doShut();
      topic.setState(READY);
    }    
  };  

  /*
   * 外部プロパティ
   */

  /*
   * タイマー (ノースの場合 null)
   */
  protected final Timer timer;

  /*
   * 受信 Issue 数制限数 (負の場合無効)
   */
  protected final int limit;
  
  /*
   * 通信セッション
   */
  protected volatile Session session;

  /*
   * トピック識別キー
   */
  protected volatile String key;
  
  /*
   * Issue数
   */
  protected int issues = 0;

  /*
   * 前後のトピックへのリンク
   */
  volatile Topic prev;
  volatile Topic next;

  /*
   * 現在の状態
   */
  private volatile TopicState state = getInitialState();
  private volatile int substate;

  /*-----------------------------------------------------------------------*
   * オペレーション
   *-----------------------------------------------------------------------*/

  public final String toString()
  {
    StringBuffer sbuf = new StringBuffer();
    sbuf.append(Util.getClassName(this))
      .append('@')
      .append(hashCode())
      .append("[key=\"")
      .append(key)
      .append("\",state=")
      .append(State.getName(state))
      .append(",substate=")
      .append(substate)
      .append(",timeout=")
      .append((timer != null)? timer.getDelay(): 0)
      .append(",limit=")
      .append(limit)
      .append(",session=")
      .append(session)
      .append(",issues=")
      .append(issues)
      .append(',');
    // The fixed part ends with a comma, and the last character after appendParamsTo is overwritten
    // with ']'. An override must therefore also end its text with a comma; with the default, the
    // text ends "...,issues=0]".
    appendParamsTo(sbuf).setCharAt(sbuf.length() - 1, ']');
    return String.valueOf(sbuf);
  }

  protected StringBuffer appendParamsTo(StringBuffer sbuf)
  {
    // Default: 何もしない
    return sbuf;
  }
  
  /*-----------------------------------------------------------------------*
   * ライフサイクル
   *-----------------------------------------------------------------------*/

  protected Topic(int timeout, int limit)
  {
    // The timer exists only when both timeout and limit are positive. Topic(5000, 3) gets one
    // whose expiry calls timeout() and so the current state's timeout, while Topic(5000, -1) or
    // Topic(0, 3) gets null, and each use of timer here checks for null first.
    timer = ((timeout > 0) && (limit > 0))?
      new Timer(timeout, new ActionListener() { public void actionPerformed(ActionEvent e) { timeout(); } }):
      null;
    this.limit = limit;
  }

  /*-----------------------------------------------------------------------*
   * アクセス―
   *-----------------------------------------------------------------------*/
  
  /*
   * Communicator から呼び出されるアクセス―
   */
  public void registered(Session session, String topicKey)
  {
    // Each event method below only forwards to the current state, so whether a call is legal
    // depends on that state; an event the state doesn't override throws the exception built by
    // createIllegalStateException.
    state.registered(this, session, topicKey);
  }
  public void removed()
  {
    state.removed(this);
  }

  /*
   * トピックのプローブメソッド
   */
  public boolean isAppliable()
  {
    return state.isAppliable(this);
  }
  public boolean isCancelable()
  {
    return state.isCancelable(this);
  }

  /*
   * トピックのステートメント (statement) 実行メソッド
   */
  public void apply()
  {
    state.apply(this);
  }
  public void cancel()
  {
    state.cancel(this);
  }

  /*
   * Session から呼び出されるアクセス―
   */
  public void writeRequest(DataOutput dos)
    throws IOException
  {
    state.writeRequest(this, dos);
  }
  public void carryIssue(Issue issue)
  {
    state.carryIssue(this, issue);
  }

  /*
   * Issue を伴う状態変化 (event) 画像
   */
  protected void accepted(Issue issue)
  {
    state.accepted(this, issue);
  }
  protected void rejected(Issue issue)
  {
    state.rejected(this, issue);
  }
  protected void timeout()
  {
    state.timeout(this);
  }

  /*
   * シャットダウン専用メソッド
   */
  public void shut()
  {
    state.shut(this);
  }

  /*
   * トピックが一時的に受信を中断した場合
   */
  protected void suspended()
  {
    state.suspended(this);
  }
  
  public String getTopicKey()
  {
    return key;
  }
  
  /*-----------------------------------------------------------------------*
   * 状態関係メソッド
   *-----------------------------------------------------------------------*/
  protected void setState(TopicState state)
  {
    this.state = state;
  }
  public State getState()
  {
    return state;
  }
  public int getSubstate()
  {
    return substate;
  }
  public String getName()
  {
    return Util.getClassName(this);
  }
  protected TopicState getInitialState()
  {
    return OFF;
  }
  
  /*-----------------------------------------------------------------------*
   * 実装依存メソッド
   *-----------------------------------------------------------------------*/
  protected abstract void doRequestApply(DataOutput dos)
    throws IOException;
  protected abstract void doRequestCancel(DataOutput dos)
    throws IOException;
  
  protected abstract void doApplyResponded(Issue issue);
  protected abstract void doCancelResponded(Issue issue);
  protected abstract void doApplyRejected(Issue issue);
  protected abstract void doCancelRejected(Issue issue);
  protected abstract void doApplyTimeout();
  protected abstract void doCancelTimeout();
  protected abstract void doCarryIssueImpl(Issue issue);
  protected abstract void doSuspended();

  /*-----------------------------------------------------------------------*
   * 状態変化関係メソッド
   *-----------------------------------------------------------------------*/
  /*
   * Session で呼び出される do
   */

  protected void doRegistered(Session session, String topicKey)
  {
    this.session = session;
    this.key = topicKey;
  }
  protected void doRemoved()
  {
    this.session = null;
    this.key = null;
  }

  protected boolean doIsAppliable()
  {
    // Only states reached after registration call these probes, and doRegistered has set session
    // by then.
    return session.isOpen();
  }
  protected boolean doIsCancelable()
  {
    return session.isOpen();
  }

  /*
   * リクエスト発行の場合
   */
  protected void doApply()
  {
    // The timer runs from the request until an issue arrives or the topic is shut. Its timeout
    // event is handled by APPLYING or CANCELING, and any other state throws on it.
    if (timer != null)
    {
      timer.start(session.comm.timerq);
    }
    session.comm.poolTopic(this);
  }
  protected void doApplyAccepted(Issue issue)
  {
    // The count restarts at zero for each accepted apply, so the limit applies per engagement.
    issues = 0;
  }
  
  protected void doCancel()
  {
    if (timer != null)
    {
      timer.start(session.comm.timerq);
    }
    session.comm.poolTopic(this);
  }
  protected void doCancelAccepted(Issue issue)
  {
    // Once a cancel is accepted the topic asks its session to exclude it; the state is already
    // READY by this point.
    session.doExcludeTopic(this);
  }
  
  /*
   * Issue 受信の場合 (制限数に達した場合はキャンセルする)
   */
  protected void doCarryIssue(Issue issue)
  {
    // Any issue stops the timer, even one past the limit.
    if (timer != null)
    {
      timer.stop();
    }
    // A negative limit delivers every issue, while limit 0 delivers none.
    if ((limit < 0)
        ||
        (issues < limit))
    {
      doCarryIssueImpl(issue);
    }
    issues++;
    // With limit 3, the third delivered issue makes issues 3, and cancel moves the topic to
    // CANCELING, so later issues go to doCancelResponded. A negative limit never equals the count,
    // so it never cancels here.
    if ((issues == limit)
        &&
        isCancelable())
    {
      cancel();
    }
  }

  protected void doShut()
  {
    if (timer != null)
    {
      timer.stop();
    }
    session.comm.deleteTopic(this);
  }

  /*-----------------------------------------------------------------------*
   * その他のメソッド
   *-----------------------------------------------------------------------*/
  public PrintWriter getErr()
  {
    // A null session, before registration or after removal, or any NullPointerException from its
    // getErr, falls back to Util.SYSTEM_ERR.
    try
    {
      return session.getErr();
    }
    catch (NullPointerException e)
    {
      return Util.SYSTEM_ERR;
    }
  }
  public void perror(PrintWriter err, String msg)
  {
    Util.perror(err, this, msg);
  }
  public void perror(PrintWriter err,
                     String msg, Object obj)
  {
    Util.perror(err, this, msg, obj);
  }
  public RuntimeException createRuntimeException(String msg, Object obj)
  {
    // The message is this topic's toString, then msg and obj, separated by ": ".
    return new RuntimeException(String.valueOf(new StringBuffer().append(this).append(": ").append(msg).append(": ").append(obj)));
  }
}

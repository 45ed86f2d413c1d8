/*
 * Base for an incoming message that is delivered to a ring of Topic objects. A subclass supplies
 * the session and topic keys and a token stream through nextBodyToken. destinate attaches the
 * issue to a ring; carrySelf, run from IssueCarrier during the communicator's I/O loop, then hands
 * the issue to each topic in that ring and detaches it.
 */
package jp.co.belvinor.wrc.net;

import java.io.DataInput;
import java.io.IOException;
import java.util.Enumeration;

import jp.co.belvinor.wrc.util.Util;

public abstract class Issue {

  // ------------------------------------------------------------------------
  // class constants

  public static final int   TT_VALUE            = 0;
  public static final int   TT_VALUE_ENUM       = 10;

  public static final int   TT_EOB              = -1;

  // ------------------------------------------------------------------------
  // common fields

  public               int       ttype;                          // トークンタイプ
  public               Enumeration denum;
  public               Object    dvalue;
  public               int       dcount;

  protected            Topic     ring;

  // ------------------------------------------------------------------------
  // methods for public

  public abstract String getSessionKey();
  public abstract String getTopicKey();
  public abstract int nextBodyToken();

  // ------------------------------------------------------------------------

  public String toString() {
    StringBuffer buffer = new StringBuffer()
      .append(Util.getClassName(this))
      .append('@')
      .append(hashCode())
      .append("[session-key=\"")
      .append(getSessionKey())
      .append("\",topic-key=\"")
      .append(getTopicKey())
      .append("\",destinated=")
      .append(isDestinated())
      .append(",ring=")
      .append(ring)
      .append(",ttype=")
      .append(ttype)
      .append(",denum=")
      .append(denum)
      .append(",dvalue=")
      .append(dvalue)
      .append(",dcount=")
      .append(dcount)
      .append(',');

    // Subclass parameters must end with a comma, which becomes the closing ']'.
    appendParamsTo(buffer).setCharAt(buffer.length() - 1, ']');
    return String.valueOf(buffer);
  }

  protected StringBuffer appendParamsTo(StringBuffer buffer) {
    return buffer;
  }

  protected Issue() {
  }

  protected Issue(DataInput in) throws IOException {
  }

  protected void destinate(Topic ring) {
    this.ring = ring;
  }

  protected boolean isDestinated() {
    return ring != null;
  }

  protected void carrySelf() {
    if (isDestinated()) {
      Topic ring = this.ring;

      // hand this issue to every topic of the ring once
      do {
        ring = ring.next;
        ring.prev.carryIssue(this);
      }
      while (ring != this.ring);

      // Cleared only after every topic took the issue. A throwing carryIssue leaves it destinated,
      // while after success a second carrySelf throws until destinate is called again.
      this.ring = null;
    }
    else
      throw new IllegalStateException(String.valueOf(new StringBuffer().append(this).append(": Uncarryable.")));
  }
}

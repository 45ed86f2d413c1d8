/*
 * Queue of pooled Issue objects that the communicator's I/O loop flushes once per cycle, carrying
 * each issue to its topics.
 */
package jp.co.belvinor.wrc.net;

import java.io.PrintWriter;

import jp.co.belvinor.wrc.util.DualStagedQueue;

public class IssueCarrier extends DualStagedQueue {

  // ------------------------------------------------------------------------
  // basic constituents

  protected PrintWriter err;

  // ------------------------------------------------------------------------

  public void carryIssues(PrintWriter err) {
    try {
      // err is held only for the duration of the flush, so flushElement can report through it. A
      // failing issue is reported there and does not stop the others.
      this.err = err;
      flushAllElements();
    }
    catch (Exception e) {
      perror(err, "Caught unexpected exception in carrying issues.");
      e.printStackTrace(err);
    }
    finally {
      this.err = null;
    }
  }

  protected void flushElement(Object element) throws Exception {
    Issue issue = (Issue)element;

    try {
      issue.carrySelf();
    }
    catch (Exception e) {
      perror(err, "Exception occurred during carrying issue", issue);
      e.printStackTrace(err);
    }
  }
}

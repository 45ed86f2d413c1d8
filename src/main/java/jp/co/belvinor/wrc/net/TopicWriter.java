/*
 * Writes the pending requests of queued topics. writeRequests lends the output stream and error
 * writer to the fields for the length of flushAllElements, which hands each queued element to
 * flushElement, and the finally block clears both fields again. An IOException from the stream
 * propagates to the caller, while other exceptions are reported to err.
 */
package jp.co.belvinor.wrc.net;

import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import jp.co.belvinor.wrc.util.DualStagedQueue;

public class TopicWriter extends DualStagedQueue
{
  /*-----------------------------------------------------------------------*
   * プロパティ
   *-----------------------------------------------------------------------*/
  protected DataOutput out;
  protected PrintWriter err;

  /*-----------------------------------------------------------------------*
   * オペレーション
   *-----------------------------------------------------------------------*/
  public void writeRequests(PrintWriter err, DataOutput dos)
    throws IOException
  {
    try
    {
      this.out = dos;
      this.err = err;
      flushAllElements();
    }
    catch (IOException e)
    {
      // Rethrown on its own so the broad catch below doesn't swallow stream failures.
      throw e;
    }
    catch (Exception e)
    {
      perror(err, "Caught unexpected exception in writing requests.");
      e.printStackTrace(err);
    }
    finally
    {
      this.out = null;
      this.err = null;
    }
  }

  protected void flushElement(Object elem)
    throws Exception
  {
    Topic topic = (Topic) elem;
    try
    {
      // Each element must be a Topic. A RuntimeException from one topic's writeRequest is reported
      // here and does not leave flushElement, while an IOException does.
      topic.writeRequest(out);
    }
    catch(RuntimeException e)
    {
      perror(err, "Exception occurred during writing request on ", topic);
      e.printStackTrace(err);
    }
  }
}

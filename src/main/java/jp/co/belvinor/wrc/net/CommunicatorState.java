/*
 * Gives each communicator state its default answer to every operation. Most operations throw an
 * IllegalStateException built by createIllegalStateException, while stop and subrogate work in any
 * state unless overridden. The state constants in Communicator override only the operations they
 * allow. Each state also acts as a listener informer, so setState can pass the state straight to
 * informAllListeners.
 */
package jp.co.belvinor.wrc.net;

import jp.co.belvinor.wrc.util.State;

public abstract class CommunicatorState extends State implements Communicator.ListenerInformer {
  public CommunicatorState(String name, int step) {
    super(name, step);
  }

  protected boolean isLive() {
    return false;
  }
  protected void start(Communicator communicator)          {throw createIllegalStateException(communicator, "start()");}
  /**
   * Sets STOPPED first, so listeners hear of the stop before doStop clears runnable and waits for
   * the thread to end.
   */
  protected void stop(Communicator communicator)           {communicator.setState(Communicator.STOPPED); communicator.doStop();}
  protected void restart(Communicator communicator)        {throw createIllegalStateException(communicator, "restart()");}
  protected boolean connect(Communicator communicator,
                            int         maxtrials,
                            int         interval)          {throw createIllegalStateException(communicator, "connect(int, int)");}
  protected void communicate(Communicator communicator)    throws Exception {throw createIllegalStateException(communicator, "communicate()");}
  protected void disconnected(Communicator communicator,
                              Exception    cause)          {throw createIllegalStateException(communicator, "disconnected(Exception)");}
  protected void giveup(Communicator communicator)         {throw createIllegalStateException(communicator, "giveup()");}
  /**
   * Outside LIVE, a subrogated exception is only reported to err.
   */
  protected void subrogate(Communicator communicator,
                           Exception occasion)             {communicator.doSubrogate(occasion);}

  protected void openAllSessions(Communicator communicator) {throw createIllegalStateException(communicator, "openAllSessions()");}
  protected void closeAllSessions(Communicator communicator){throw createIllegalStateException(communicator, "closeAllSessions()");}
  protected void hangAllSessions(Communicator communicator) {throw createIllegalStateException(communicator, "hangAllSessions()");}
}

/*
 * Callbacks a Session sends to its listeners: one for each state it enters, plus separate notices
 * for rejected or timed-out opens and closes.
 */
package jp.co.belvinor.wrc.net;

public interface SessionListener {
    void sessionExcluded();
    
    void sessionIncluded();
    
    void sessionOpening();
    
    void sessionOpened();
    
    void sessionOpenRejected();
    
    void sessionOpenTimeout();
    
    void sessionClosing();
    
    void sessionClosed();
    
    void sessionCloseRejected();
    
    void sessionCloseTimeout();
    
    void sessionHung();
}

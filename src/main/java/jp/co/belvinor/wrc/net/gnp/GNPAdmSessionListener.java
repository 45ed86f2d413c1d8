/*
 * Receives GNPAdmSession events: hello and echo requests and replies sent, received or timed out,
 * and application-server up, down and change notices whose server id comes from the control
 * message's type id.
 */
package jp.co.belvinor.wrc.net.gnp;

public interface GNPAdmSessionListener {
    
    public abstract void helloSent();
	
	public abstract void helloReplySent();
	
	public abstract void helloReceived(GNPIssue issue);
	
	public abstract void helloReplyReceived(GNPIssue issue);
	
	public abstract void helloReplyTimeout();
	
	public abstract void echoSent();
	
	public abstract void echoReplySent();
	
	public abstract void echoReceived(GNPIssue issue);
	
	public abstract void echoReplyReceived(GNPIssue issue);
	
	public abstract void echoReplyTimeout();
	
	public abstract void applicationServerUp(int svid);
	
	public abstract void applicationServerDowned(int svid);
	
	public abstract void applicationServerChanged(int svid);
	
	public abstract void adminMessageArrived(int code, String text);
}

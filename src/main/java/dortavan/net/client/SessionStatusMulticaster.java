/*
 * Combines SessionStatusListener instances into a binary tree so that one reference can stand for
 * many listeners. add and remove return the new head, and the caller stores it in place of the old
 * one. Each notify method forwards the call to a and then to b, so events reach listeners in the
 * order they were added. For example, add(add(x,y),z) builds M(M(x,y),z) and calls x, y, z in
 * turn. Matching is by identity.
 */
package dortavan.net.client;

public class SessionStatusMulticaster implements SessionStatusListener {
	public static SessionStatusListener add(SessionStatusListener a,
			SessionStatusListener b) {
		return addInternal(a,b);
	}
	
  public static SessionStatusListener remove(SessionStatusListener l,
			SessionStatusListener oldl) {
		return removeInternal(l,oldl);
	}
	
  protected static SessionStatusListener addInternal(SessionStatusListener a,
			SessionStatusListener b) {
		// A null side means there is nothing to chain, so the other listener is returned as is and
		// no wrapper is allocated.
		if (a == null) return b;
		if (b == null) return a;
		return new SessionStatusMulticaster(a,b);
	}
	
  protected static SessionStatusListener removeInternal(
			SessionStatusListener l, SessionStatusListener oldl) {
		// A plain listener is dropped only when it is the same object as oldl. Any other plain
		// listener is left in place.
		if(l == oldl || l == null){return null;
		}else if(l instanceof SessionStatusMulticaster) return ((SessionStatusMulticaster)l).remove(oldl);
		else return l;
	}
	
  protected final SessionStatusListener a,b;
	
  protected SessionStatusMulticaster(SessionStatusListener a,
			SessionStatusListener b) {
		this.a = a;
		this.b = b;
	}
	
  /**
   * This removes a single occurrence. For M(x,x), removing x returns the remaining x.
   */
  protected SessionStatusListener remove(SessionStatusListener oldl) {
		if(oldl == a) return b;
		else if(oldl == b) return a;
		else {
			SessionStatusListener a1 = removeInternal(a,oldl);
			SessionStatusListener b1 = removeInternal(b,oldl);
			// When nothing matched, the same node is returned, so callers can detect a no-op by
			// comparing identity.
			if(a1 == a && b1 == b) return this;
			else return addInternal(a1,b1);
		}
	}
	
	/**
	 * If a throws, b is never notified. The same holds for every forwarding method below.
	 */
	public void notifyProtocolError(){
		a.notifyProtocolError();
		b.notifyProtocolError();
	}
	
	public void notifyHelloAccepted(){
		a.notifyHelloAccepted();
		b.notifyHelloAccepted();
	}
	
	public void notifyReconnected(){
		a.notifyReconnected();
		b.notifyReconnected();
	}
	
	public void notifyApplicationServerChange(int index){
		a.notifyApplicationServerChange(index);
		b.notifyApplicationServerChange(index);
	}
	
	public void notifyApplicationServerDown(int index){
		a.notifyApplicationServerDown(index);
		b.notifyApplicationServerDown(index);
	}
	
	public void notifyApplicationServerUp(int index){
		a.notifyApplicationServerUp(index);
		b.notifyApplicationServerUp(index);
	}
	
	public void notifyStructureChange(int kind){
		a.notifyStructureChange(kind);
		b.notifyStructureChange(kind);
	}
	
	public void notifyAdminMsg(int code,String msg){
		a.notifyAdminMsg(code, msg);
		b.notifyAdminMsg(code, msg);
	}
	
	public void notifyUpdateSent(){
		a.notifyUpdateSent();
		b.notifyUpdateSent();
	}
	public void notifyInstallDataSent() {
		a.notifyInstallDataSent();
		b.notifyInstallDataSent();
	}
}

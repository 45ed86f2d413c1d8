package dortavan.net.client;

/**
 * It is a listener when gaining the object status of the session.
 */

public interface SessionStatusListener {

  public void notifyProtocolError();
  public void notifyHelloAccepted();
  public void notifyReconnected();
  public void notifyApplicationServerChange(int serverID);
  public void notifyApplicationServerDown(int serverID);
  public void notifyApplicationServerUp(int serverID);
  public void notifyStructureChange(int serverID);
  public void notifyAdminMsg(int serverID, String newDisplayString);
  public void notifyUpdateSent();
  public void notifyInstallDataSent();
}

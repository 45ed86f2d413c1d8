package dortavan.net.client;

import java.io.IOException;

/**
 * This class is to manage exceptions in this package.
 */
public class HGProtocolHandleException extends IOException {

  private int errorCode;
  
  /**
   * Creates the exception without an error code.
   * @param s the message
   */
  public HGProtocolHandleException(String s) {
    super(s);
    errorCode = -1;
  }

  /**
   * Creates the exception with an error code.
   * @param s the message
   * @param eCode the error code
   */
  public HGProtocolHandleException(String s, int eCode) {
    super(s);
    setErrorCode(eCode);
  }

  public int getErrorCode() {
    return errorCode;
  }

  void setErrorCode(int eCode) {
    errorCode = eCode;
  }

  public static final int nullPointer = 0;

  // when it sends each message
  public static final int sendQuery = 1001;
  public static final int sendUpdate = 1002;
  public static final int sendControl = 1003;
  public static final int sendSync = 1007;
  public static final int sendEcho = 1008;
  public static final int sendXOn = 1009;
  public static final int sendXOff = 1010;
  public static final int sendOpenSession = 1016;
  public static final int sendCloseSession = 1017;
  public static final int sendFlushSession = 1018;
  public static final int sendInstallData = 1019;
  public static final int sendBlockStart = 1025;
  public static final int sendBlockEnd = 1026;
  public static final int sendHello = 1040;
  public static final int sendShutdown = 1041;
  public static final int sendNotifyChange = 1127; // structureChange

  /**
   * message(2001-3000).
   */
  public static final int applicationServerDown = 2001;
}

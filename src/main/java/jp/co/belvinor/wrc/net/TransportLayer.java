/*
 * A two-way data stream that reads and writes primitive values through DataInput and DataOutput
 * and adds connect, disconnect, flush and an available count.
 */
package jp.co.belvinor.wrc.net;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

public interface TransportLayer
  extends DataInput, DataOutput
{
  public static final int CONNECT_ERROR_MASK = 0x10;
  public int connect(PrintWriter err, Properties prop);
  public void disconnect();
  public void flush()
    throws IOException;
  int available()
    throws IOException;
}

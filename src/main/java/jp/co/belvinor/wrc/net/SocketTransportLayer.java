/*
 * Carries the transport over one TCP connection, reading and writing through data streams on its
 * socket. connect takes the host, the port and an optional read timeout from the properties, and
 * drops any earlier connection first. It returns 0 when connected; on failure it returns
 * CONNECT_ERROR_MASK with 1 for an unknown host, 2 for other I/O errors, and 3 for bad properties
 * such as a missing or non-numeric port. The DataInput and DataOutput methods pass straight to the
 * streams, so they need a successful connect first. The fields are volatile, so values set by
 * connect or disconnect on one thread are seen by other threads.
 */
package jp.co.belvinor.wrc.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Properties;

import jp.co.belvinor.wrc.util.Util;

/**
 * TCP ソケットによるトランスポート層 (server-hostname, server-port, socket-SO_TIMEOUT).
 * 書き込みはバッファせずそのままソケットへ送る.
 */
public class SocketTransportLayer implements TransportLayer {
  protected volatile Socket           socket;
  protected volatile DataInputStream  in;
  protected volatile DataOutputStream out;
  protected volatile String           host;
  protected volatile String           port;

  public int connect(PrintWriter err, Properties prop) {
    // A failed attempt therefore leaves socket null, and toString reports disconnected.
    disconnect();
    host = prop.getProperty("server-hostname");
    port = prop.getProperty("server-port");
    try {
      Socket s = new Socket(host, Integer.parseInt(port));
      s.setTcpNoDelay(true);     // 電文はフィールドごとに書くので, 送信を Nagle で遅らせない
      String timeout = prop.getProperty("socket-SO_TIMEOUT");
      // Without the property the socket keeps the platform default of no read timeout; with it, a
      // read that waits longer throws SocketTimeoutException, an IOException.
      if (timeout != null)
        s.setSoTimeout(Integer.parseInt(timeout));
      in     = new DataInputStream(s.getInputStream());
      out    = new DataOutputStream(s.getOutputStream());
      // socket is set only after both streams exist, so a non-null socket means the streams are
      // ready.
      socket = s;
      return 0;
    }
    catch (UnknownHostException e) {
      Util.perror(err, this, "Unknown host", e);
      return CONNECT_ERROR_MASK | 1;
    }
    catch (IOException e) {
      Util.perror(err, this, "Can't connect", e);
      return CONNECT_ERROR_MASK | 2;
    }
    catch (RuntimeException e) {
      Util.perror(err, this, "Illegal connection properties", e);
      return CONNECT_ERROR_MASK | 3;
    }
  }

  /** ソケットを閉じる (読み込み中のスレッドは IOException で戻る). */
  public void disconnect() {
    // Clearing the field before closing makes later calls skip the close, including the one at the
    // start of connect; close errors are dropped because the socket is discarded anyway.
    Socket s = socket;
    socket = null;
    if (s != null)
      try {
        s.close();
      }
      catch (IOException ignored) {}
  }

  public String toString() {
    // Connected state comes from the socket field alone; host and port print as null before the
    // first connect.
    return Util.getClassName(this) + "[" + host + ":" + port + (socket != null ? ",connected]" : ",disconnected]");
  }

  public void flush() throws IOException { out.flush(); }
  public int available() throws IOException { return in.available(); }

  /* DataInput */
  public void readFully(byte[] b) throws IOException { in.readFully(b); }
  public void readFully(byte[] b, int off, int len) throws IOException { in.readFully(b, off, len); }
  public int skipBytes(int n) throws IOException { return in.skipBytes(n); }
  public boolean readBoolean() throws IOException { return in.readBoolean(); }
  public byte readByte() throws IOException { return in.readByte(); }
  public int readUnsignedByte() throws IOException { return in.readUnsignedByte(); }
  public short readShort() throws IOException { return in.readShort(); }
  public int readUnsignedShort() throws IOException { return in.readUnsignedShort(); }
  public char readChar() throws IOException { return in.readChar(); }
  public int readInt() throws IOException { return in.readInt(); }
  public long readLong() throws IOException { return in.readLong(); }
  public float readFloat() throws IOException { return in.readFloat(); }
  public double readDouble() throws IOException { return in.readDouble(); }
  public String readLine() throws IOException { return in.readLine(); }
  public String readUTF() throws IOException { return in.readUTF(); }

  /* DataOutput */
  public void write(int b) throws IOException { out.write(b); }
  public void write(byte[] b) throws IOException { out.write(b); }
  public void write(byte[] b, int off, int len) throws IOException { out.write(b, off, len); }
  public void writeBoolean(boolean v) throws IOException { out.writeBoolean(v); }
  public void writeByte(int v) throws IOException { out.writeByte(v); }
  public void writeShort(int v) throws IOException { out.writeShort(v); }
  public void writeChar(int v) throws IOException { out.writeChar(v); }
  public void writeInt(int v) throws IOException { out.writeInt(v); }
  public void writeLong(long v) throws IOException { out.writeLong(v); }
  public void writeFloat(float v) throws IOException { out.writeFloat(v); }
  public void writeDouble(double v) throws IOException { out.writeDouble(v); }
  public void writeBytes(String s) throws IOException { out.writeBytes(s); }
  public void writeChars(String s) throws IOException { out.writeChars(s); }
  /**
   * writeUTF writes a 2-byte length and then modified UTF-8; Util.getUTFByteSize gives that
   * length.
   */
  public void writeUTF(String s) throws IOException { out.writeUTF(s); }
}

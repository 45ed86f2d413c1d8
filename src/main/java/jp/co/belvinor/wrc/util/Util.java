/*
 * Static helpers: error lines written to a given writer or to standard error, hex formatting,
 * big-endian decoding of numbers from byte arrays, the modified UTF-8 length, and timestamp
 * formatting.
 */
package jp.co.belvinor.wrc.util;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通信パッケージ共通のユーティリティ.
 */
public final class Util {
  public static final PrintWriter SYSTEM_ERR = new PrintWriter(System.err, true);

  private Util() {}

  /** パッケージ名を除いたクラス名. */
  public static String getClassName(Object o) {
    String name = o.getClass().getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  public static void perror(PrintWriter err, Object src, String msg) {
    println(err, src + ": " + msg);
  }

  public static void perror(PrintWriter err, Object src, String msg, Object info) {
    println(err, src + ": " + msg + ": " + info);
  }

  private static void println(PrintWriter err, String line) {
    // A null writer falls back to standard error, and each line is flushed at once.
    if (err == null)
      err = SYSTEM_ERR;
    err.println(line);
    err.flush();
  }

  public static StringBuffer appendHexStringTo(StringBuffer buf, int value) {
    return buf.append("0x").append(Integer.toHexString(value));
  }

  /* big-endian */
  public static short readShortFrom(byte[] b, int off) {
    // Only the low byte is masked, so the high byte keeps its sign; e.g. bytes 0xFF,0x01 give
    // 0xFF01, which is -255.
    return (short) ((b[off] << 8) | (b[off + 1] & 0xFF));
  }

  public static int readIntFrom(byte[] b, int off) {
    return (b[off] << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
  }

  public static float readFloatFrom(byte[] b, int off) {
    return Float.intBitsToFloat(readIntFrom(b, off));
  }

  public static double readDoubleFrom(byte[] b, int off) {
    // The low word is masked to 32 bits so its sign does not spread into the high word.
    return Double.longBitsToDouble(((long) readIntFrom(b, off) << 32) | (readIntFrom(b, off + 4) & 0xFFFFFFFFL));
  }

  /** DataOutput.writeUTF の書くバイト数 (長さの2バイトを除く). */
  public static int getUTFByteSize(String s) {
    int size = 0;
    for (int i = 0, n = s.length(); i < n; i++) {
      char c = s.charAt(i);
      // Follows modified UTF-8, where char 0 takes 2 bytes and each surrogate half takes 3; e.g.
      // "aé€" gives 1+2+3 = 6.
      size += (c >= 0x0001 && c <= 0x007F) ? 1 : (c <= 0x07FF) ? 2 : 3;
    }
    return size;
  }

  public static String getTimeFormat(long millis) {
    // A new SimpleDateFormat is made on each call because that class keeps mutable state between
    // calls; the default time zone applies.
    return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS").format(new Date(millis));
  }
}

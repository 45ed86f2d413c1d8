/*
 * Process-wide switches that callers read before logging or tracing. For example, Debug.property
 * gates the warnings in DLocalizedUtility and DResourceBundle. The fields are mutable public
 * statics and are read at each call, so flipping one at runtime takes effect at once. All flags
 * default to false except processEchoStrictly.
 */
package dortavan.util;

public class Debug {

    public static boolean reportSystemStatus = false;
    public static boolean flush = false;

    public static boolean processEchoStrictly = true;
    public static boolean errorCode = false;
    public static boolean session = false;
    public static boolean eventSession = false;
    public static boolean magnify = false;
    public static boolean blink = false;
    public static boolean reflect = false;
    public static boolean undef = false;
    public static boolean token = false;
    public static boolean tokenize = false;
    public static boolean parse = false;
    public static boolean stack = false;
    public static boolean draw = false;
    public static boolean data = false;
    public static boolean property = false;
    public static boolean logic = false;
    public static boolean action = false;
    public static boolean project = false;
    public static boolean studio = false;
    public static boolean control = false;
    public static boolean trend = false;
    public static boolean ts = false;
    public static boolean retrieval = false;
    /**
     * This is separate from DMsg's private null marker.
     */
    public static final String NULL_STRING = "NULL_STRING";
}

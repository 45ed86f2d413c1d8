/*
 * A Number subclass used as a marker for link states. Three shared instances each carry an error
 * code and a name, and any attempt to read one as a number throws. Callers such as
 * DTimeLink.evaluate check instanceof DUndefLink before converting values.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;

import java.awt.Color;

/** アプリ実行時のリンクの状態を管理するためのクラス。 */
public class DUndefLink
    extends Number {

    /** @return 未定義リンクの表示色 */
    public static Color getUndefLinkColor() {
	return DortavanEnv.getUndefLinkColor();
    }

    /**
     * The error codes are 1 for unconnected, 2 for unreliable and 3 for notfound.
     */
    public static DUndefLink unconnected = new DUndefLink(1,
	"DUndefLink.UNCONNECTED"); //$NON-NLS-1$
    public static DUndefLink notfound = new DUndefLink(3,
	"DUndefLink.NOTFOUND"); //$NON-NLS-1$
    public static DUndefLink unreliable = new DUndefLink(2,
	"DUndefLink.UNRELIABLE"); //$NON-NLS-1$

    private int errorCode;
    private String name;

    /**
     * The constructor is private, so new markers can only be made inside this class, and callers
     * use the static instances.
     */
    private DUndefLink(int errorCode, String name) {
	this.errorCode = errorCode;
	this.name = name;
    }
    public int getErrorCode() {
	return errorCode;
    }
    /** Return an error type. */
    public String toString() {
	return name;
    }

    // 以下、数値として扱われた場合は例外を投げる。
    /**
       @throws RuntimeException always
    */
    public int intValue() {
	// Each numeric accessor throws, so a marker that reaches arithmetic fails at once instead of
	// yielding a value.
	throw new RuntimeException("Tried to process " + getClass().getName() + " as Number(int)."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    /**
       @throws RuntimeException always
    */
    public long longValue() {
	throw new RuntimeException("Tried to process " + getClass().getName() + " as Number(long)."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    /**
       @throws RuntimeException always
    */
    public float floatValue() {
	throw new RuntimeException("Tried to process " + getClass().getName() + " as Number(float)."); //$NON-NLS-1$ //$NON-NLS-2$
    }
    /**
       @throws RuntimeException always
    */
    public double doubleValue() {
	throw new RuntimeException("Tried to process " + getClass().getName() + " as Number(double)."); //$NON-NLS-1$ //$NON-NLS-2$
    }
}

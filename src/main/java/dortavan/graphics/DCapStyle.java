/*
 * Interns line cap styles in a lazily created table so each integer has one shared DCapStyle;
 * makeCapStyle reuses or registers an instance and parseInt only looks up, returning null for
 * values never made.
 */
package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

public class DCapStyle implements Serializable,Resource {

    /**
     * -1 is registered like any other value, so parseInt(-1) returns this object rather than null.
     */
    public static DCapStyle undef = makeCapStyle(-1);
    public static DCapStyle D_CAP_NOT_LAST = makeCapStyle(0);
    public static DCapStyle D_CAP_BUTT = makeCapStyle(1);
    public static DCapStyle D_CAP_ROUND = makeCapStyle(2);
    public static DCapStyle D_CAP_PROJECTING = makeCapStyle(3);

    private static Hashtable ht;
    private int style;

    public static DCapStyle makeCapStyle(int style) {
	DCapStyle newObj;

	if ((newObj = parseInt(style)) != null)
	    return newObj;

	newObj = new DCapStyle(style);

	if (ht == null)
	    ht = new Hashtable();

	ht.put(new Integer(style), newObj);

	return newObj;
    }

    public static DCapStyle parseInt(int style) {

	if (ht == null)
	    return null;

	Object obj = ht.get(new Integer(style));
	if (obj == null)
	    return null;

	return (DCapStyle)obj;
    }

    private DCapStyle(int style) {
	this.style = style;
    }

    public int getStyle() {
	return style;
    }

    /**
     * Yields the short class name plus a parseInt call with this style, e.g. style 2 ends in
     * ".parseInt(2)".
     */
    public  String getSourceDescription() {
        return Name.getShortClassName(this)
            + ".parseInt(" + Integer.toString(getStyle()) + ")";
    }


    public String toString() {
	return Integer.toString(style);
    }

}

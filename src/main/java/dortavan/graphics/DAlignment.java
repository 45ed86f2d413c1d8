/*
 * Interns alignment values so each integer style maps to one shared instance: makeAlignment
 * returns the registered object or creates and registers one, while parseInt only looks up and
 * gives null for values never made.
 */
package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

public class DAlignment implements Serializable, Resource {

    public final static DAlignment LEFT = makeAlignment(0);
    public final static DAlignment CENTER = makeAlignment(1);
    public final static DAlignment RIGHT = makeAlignment(2);
    public final static DAlignment TOP = makeAlignment(3);
    public final static DAlignment BOTTOM = makeAlignment(4);

    private int style;

    /**
     * Left without an initializer so class setup, which runs the constant fields above first, does
     * not reset the table they filled; it is created lazily on the first registration.
     */
    static private Hashtable ht;


    public static DAlignment makeAlignment(int style) {
	DAlignment newObj;

	if ((newObj = parseInt(style)) != null)
	    return newObj;

	newObj = new DAlignment(style);

	if (ht == null)
	    ht = new Hashtable();

	ht.put(new Integer(style), newObj);

	return newObj;
    }

    private DAlignment(int style) {
	this.style = style;
    }

    public static DAlignment parseInt(int style) {
	if (ht == null)
	    return null;

	Object obj = ht.get(new Integer(style));
	if (obj == null)
	    return null;

	return (DAlignment)obj;
    }

    public int getStyle() {
	return style;
    }

    public  String getSourceDescription() {
        return Name.getShortClassName(this)
            + ".parseInt(" + Integer.toString(getStyle()) + ")";
    }

    public String toString() {
	return Integer.toString(style);
    }
}

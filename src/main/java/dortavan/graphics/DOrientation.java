/*
 * Defines the four orientations TOP, BOTTOM, LEFT and RIGHT as style numbers 0 to 3, and registers
 * each in a static table so parseInt can map a number back to the shared instance.
 */
package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

public class DOrientation implements Serializable, Resource {

    // Motif の XmMAX_ON_TOP, XmMAX_ON_BOTTOM, XmMAX_ON_LEFT, XmMAX_ON_RIGHT
    public final static DOrientation TOP = makeOrientation(0);
    public final static DOrientation BOTTOM = makeOrientation(1);
    public final static DOrientation LEFT = makeOrientation(2);
    public final static DOrientation RIGHT = makeOrientation(3);

    private int style;

    static private Hashtable ht;


    /**
     * The constants run this before any later static initializer, so the table is made here on
     * first use; ht has no initializer of its own that could reset it afterwards.
     */
    private static DOrientation makeOrientation(int style) {
	DOrientation newObj = new DOrientation(style);

	if (ht == null)
	    ht = new Hashtable();

	ht.put(new Integer(style), newObj);

	return newObj;
    }

    private DOrientation(int style) {
	this.style = style;
    }

    /**
     * Unknown numbers give null.
     */
    public static DOrientation parseInt(int style) {
	if (ht == null)
	    return null;

	return (DOrientation)ht.get(new Integer(style));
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

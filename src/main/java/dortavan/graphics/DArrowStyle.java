/*
 * Interns arrow styles in a lazily created table so each integer has one shared DArrowStyle;
 * makeArrowStyle reuses or registers an instance and parseInt only looks up, giving null for
 * unknown non-negative values.
 */
package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

public class DArrowStyle implements Serializable,Resource {

    public static DArrowStyle D_ARROW_NONE = makeArrowStyle(0);
    public static DArrowStyle D_ARROW_START = makeArrowStyle(1);
    public static DArrowStyle D_ARROW_END = makeArrowStyle(2);
    public static DArrowStyle D_ARROW_BOTH = makeArrowStyle(3);

    private static Hashtable ht;
    private int style;

    public static DArrowStyle makeArrowStyle(int style) {
	DArrowStyle newObj;

	if ((newObj = parseInt(style)) != null)
	    return newObj;

	newObj = new DArrowStyle(style);

	if (ht == null)
	    ht = new Hashtable();

	ht.put(new Integer(style), newObj);

	return newObj;
    }

    public static DArrowStyle parseInt(int style) {

	if (ht == null)
	    return null;

	// Negatives map to the no-arrow style, so makeArrowStyle(-2) returns D_ARROW_NONE and
	// registers nothing; the table, checked first, exists only after D_ARROW_NONE has been
	// assigned.
	if (style < 0)
	    return D_ARROW_NONE;

	Object obj = ht.get(new Integer(style));
	if (obj == null)
	    return null;

	return (DArrowStyle)obj;
    }

    private DArrowStyle(int style) {
	this.style = style;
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

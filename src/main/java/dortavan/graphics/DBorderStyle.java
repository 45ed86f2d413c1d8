/*
 * Interns border styles so each integer style has one shared DBorderStyle, kept in a table created
 * on first registration; makeBorderStyle reuses or registers an instance and parseInt returns null
 * for values never made. The three constants register 8, 7 and -1.
 */
package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

public class DBorderStyle implements Serializable,Resource {

    public final static DBorderStyle RAISED = makeBorderStyle(8);
    public final static DBorderStyle INSETS = makeBorderStyle(7);
    public final static DBorderStyle PLAIN = makeBorderStyle(-1);

    private int style;
    /**
     * Declared after the constants without an initializer, so class setup does not wipe the
     * entries they added.
     */
    static private Hashtable ht;


    public static DBorderStyle makeBorderStyle(int style) {
	DBorderStyle newObj;

	if ((newObj = parseInt(style)) != null)
	    return newObj;

	newObj = new DBorderStyle(style);

	if (ht == null)
	    ht = new Hashtable();

	ht.put(new Integer(style), newObj);

	return newObj;
    }


    private DBorderStyle(int style) {
	this.style = style;
    }


    public static DBorderStyle parseInt(int style) {
	if (ht == null)
	    return null;

	Object obj = ht.get(new Integer(style));
	if (obj == null)
	    return null;

	return (DBorderStyle)obj;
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

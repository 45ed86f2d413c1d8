/*
 * Keeps one shared DArcMode per integer mode in a lazily created table; makeArcMode reuses or
 * registers an instance, parseInt returns null for unregistered modes, and the three constants
 * register -1, 0 and 1 during class setup.
 */
package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

public class DArcMode implements Serializable, Resource {
    public final static DArcMode PIE_SLICE = makeArcMode(-1);
    public final static DArcMode NONE = makeArcMode(0);
    public final static DArcMode CHORD = makeArcMode(1);

    private int mode;

    /**
     * No initializer, so the constants above, which are set up first, keep their entries.
     */
    static private Hashtable ht;


    public static DArcMode makeArcMode(int mode) {
	DArcMode newObj;

	if ((newObj = parseInt(mode)) != null)
	    return newObj;

	newObj = new DArcMode(mode);

	if (ht == null)
	    ht = new Hashtable();

	ht.put(new Integer(mode), newObj);

	return newObj;
    }

    private DArcMode(int mode) {
	this.mode = mode;
    }

    public static DArcMode parseInt(int mode) {

	if (ht == null)
	    return null;

	Object obj = ht.get(new Integer(mode));
	if (obj == null)
	    return null;

	return (DArcMode)obj;
    }

    public int getMode() {
	return mode;
    }

    public  String getSourceDescription() {
        return Name.getShortClassName(this)
            + ".parseInt(" + Integer.toString(getMode()) + ")";
    }

    public String toString() {
	return Integer.toString(mode);
    }
}

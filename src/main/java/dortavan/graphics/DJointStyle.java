/*
 * Defines three joint styles, miter 0, round 1 and bevel 2, each registered in a static table at
 * class load so that parseInt returns the shared instance for a style number. The constructor and
 * factory are private, so these three are the only instances the class creates.
 */
package dortavan.graphics;

import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

public class DJointStyle implements Serializable,Resource {

    public static DJointStyle D_JOINT_MITER = makeJointStyle(0);
    public static DJointStyle D_JOINT_ROUND = makeJointStyle(1);
    public static DJointStyle D_JOINT_BEVEL = makeJointStyle(2);

    private static Hashtable ht;
    private int style;

    private static DJointStyle makeJointStyle(int style) {
	DJointStyle newObj = new DJointStyle(style);

	// The table is created lazily because the constants above are initialized before ht's
	// declaration. An initializer on ht would run after them and discard their entries.
	if (ht == null)
	    ht = new Hashtable();

	ht.put(new Integer(style), newObj);

	return newObj;
    }

    public static DJointStyle parseInt(int style) {

	if (ht == null)
	    return null;

	// An unregistered number such as 3 returns null.
	return (DJointStyle)ht.get(new Integer(style));
    }

    private DJointStyle(int style) {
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

/*
 * A point that also records whether it is a spline point, and can describe itself as the Java
 * constructor call that recreates it.
 */
package dortavan.graphics;

import java.awt.Point;

public class DSPoint extends Point implements Resource {

    public boolean spline;

    public DSPoint(int x, int y, boolean spline) {
	super(x, y);
	this.spline = spline;
    }

    public String getSourceDescription() {
	return "new dortavan.graphics.DSPoint(" + x + "," + y + "," + spline + ")";
    }
}

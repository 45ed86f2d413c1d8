/*
 * A line segment from (x0,y0) to (x1,y1) with an end type at each end, which prints itself as the
 * constructor call that rebuilds it with the same six values.
 */
package dortavan.graphics;

import java.io.Serializable;

public class DSegment implements Serializable, Resource {

    // 端点の種類 t0, t1: 1 矢印, 3/4 丸
    public int x0, y0, x1, y1, t0, t1;

    public DSegment(int x0, int y0, int x1, int y1, int t0, int t1) {
	this.x0 = x0;
	this.y0 = y0;
	this.x1 = x1;
	this.y1 = y1;
	this.t0 = t0;
	this.t1 = t1;
    }

    public String getSourceDescription() {
	return "new dortavan.graphics.DSegment(" + x0 + "," + y0 + "," + x1 + ","
	    + y1 + "," + t0 + "," + t1 + ")";
    }
}

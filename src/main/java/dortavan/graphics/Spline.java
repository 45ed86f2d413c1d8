/*
 * Flattens a path of DSPoint vertices, some flagged as spline control points, into the inherited
 * Polygon's integer vertex arrays. appendPoints splits the path at anchors (points whose spline
 * flag is false). Each run with control points between its anchors goes to appendSpline, which
 * makes one cubic Bézier per window of four control points; a lone anchor goes to appendPolyline.
 * Each Bézier is halved recursively until flat, and then its end points are stored. Curve
 * coordinates are kept at six times their real value and divided back when a vertex is stored.
 */
package dortavan.graphics;

import java.awt.Point;
import java.awt.Polygon;

/**
 * Spline Path Segment
 */
class Spline extends Polygon {

    /**
     * Length of xpoints and ypoints as allocated here; it starts at 0, so the first ensureCapacity
     * call allocates new arrays.
     */
    int capacity = 0;

    /**
     * clear points.
     */
    void clearPoints() {
        // Keeps the arrays and capacity for reuse; only the vertex count is reset.
        npoints = 0;
    }

    void appendPoints(boolean isClosed, DSPoint[] points, int off,
		      int npoints) {
	// check if path starts with spline point
	int i = -1;
	// i ends as the index of the first anchor, or -1 when every point is a spline point.
	for (int j = 0; j < npoints; j++)
	    if (!points[j].spline) {
		i = j;
		break;
	    }

	if (isClosed && npoints >= 3) {
	    if (i < 0) {
		// With no anchor at all, the whole ring becomes one closed curve.
		appendSpline(true, points, 0, npoints);
		return;
	    } else {
		// Rotates the ring to start at anchor i and repeats that anchor at the end, e.g. 4 points
		// with i=1 give the order 1,2,3,0,1, so the walk below starts and ends on an anchor.
		DSPoint pp[] = new DSPoint[npoints + 1];
		System.arraycopy(points, i, pp, 0, npoints - i);
		if (i >= 0) {
		    System.arraycopy(points, 0, pp, npoints - i, i + 1);
		}
		points = pp;
		npoints++;
	    }
	} else {
	    // An open path, or a closed one under three points, must start and end on anchors; this
	    // sets the flags on the caller's own objects.
	    DSPoint sp = points[0];
	    points[npoints - 1].spline = false;
	    sp.spline = false;
	}

	// assert(at least 3 points to make curve)
	int k = 0;
	// k is the previous anchor. A gap of more than one step means control points lie between, so
	// the i-k+1 points from k through i become a curve; otherwise anchor i is added as a straight
	// edge.
	for (i = 0; i < npoints; i++)
	    if (!points[i].spline) {
		if (i - k > 1) {
		    appendSpline(false, points, k, i - k + 1);
		} else {
		    appendPolyline(points, i, 1);
		}
		k = i;
	    }
    }

    /**
     * Copies unscaled coordinates as they are, with no duplicate check.
     */
    void appendPolyline(Point[] points, int off, int npoints) {
	ensureCapacity(npoints + this.npoints);
	for (int i = 0, j = off; i < npoints; i++, j++) {
	    Point p = points[j];
	    xpoints[this.npoints] = p.x;
	    ypoints[this.npoints++] = p.y;
	}
    }

    /**
     * Needs at least three points from off. An open run repeats its end points so the curve starts
     * and ends exactly on them; a closed run wraps from last back to off.
     */
    void appendSpline(boolean isClosed, Point[] points, int off,
		      int npoints) {
	int last = off + npoints - 1;
	if (isClosed) {
	    appendBezierCurve(points[last].x, points[last].y,
			      points[off].x, points[off].y,
			      points[off + 1].x, points[off + 1].y,
			      points[off + 2].x, points[off + 2].y);
	} else {
	    appendBezierCurve(points[off].x, points[off].y,
			      points[off].x, points[off].y,
			      points[off].x, points[off].y,
			      points[off + 1].x, points[off + 1].y);
	    appendBezierCurve(points[off].x, points[off].y,
			      points[off].x, points[off].y,
			      points[off + 1].x, points[off + 1].y,
			      points[off + 2].x, points[off + 2].y);
	}
	// One segment per window of four consecutive control points.
	for (int i = off + 2; i < last; i++) {
	    appendBezierCurve(points[i - 2].x, points[i - 2].y,
			      points[i - 1].x, points[i - 1].y,
			      points[i].x, points[i].y,
			      points[i + 1].x, points[i + 1].y);
	}
	if (isClosed) {
	    appendBezierCurve(points[last - 2].x, points[last - 2].y,
			      points[last - 1].x, points[last - 1].y,
			      points[last].x, points[last].y,
			      points[off].x, points[off].y);
	    appendBezierCurve(points[last - 1].x, points[last - 1].y,
			      points[last].x, points[last].y,
			      points[off].x, points[off].y,
			      points[off + 1].x, points[off + 1].y);
	} else {
	    appendBezierCurve(points[last - 2].x, points[last - 2].y,
			      points[last - 1].x, points[last - 1].y,
			      points[last].x, points[last].y,
			      points[last].x, points[last].y);
	    appendBezierCurve(points[last - 1].x, points[last - 1].y,
			      points[last].x, points[last].y,
			      points[last].x, points[last].y,
			      points[last].x, points[last].y);
	}
    }

    private
    void appendBezierCurve(int x0, int y0, int x1, int y1,
			   int x2, int y2, int x3, int y3) {
	// Turns B-spline points P0..P3 into Bézier points times six: P0+4P1+P2, 4P1+2P2, 2P1+4P2,
	// P1+4P2+P3. "+" binds tighter than "<<". E.g. x0=0, x1=6, x2=12, x3=18 gives 36, 48, 60, 72.
	doAppendBezierCurve((x1 << 2) + x0 + x2,
			    (y1 << 2) + y0 + y2,
			    (x1 << 1) + x2 << 1,
			    (y1 << 1) + y2 << 1,
			    (x2 << 1) + x1 << 1,
			    (y2 << 1) + y1 << 1,
			    (x2 << 2) + x1 + x3,
			    (y2 << 2) + y1 + y3);
    }

    private
    void doAppendBezierCurve(int x0, int y0, int x1, int y1,
			     int x2, int y2, int x3, int y3) {
	// Integer split at t=1/2: the m sums are twice the first-level midpoints and nx0, nx1 four
	// times the second level. nx2 is the curve midpoint; the left half is x0, ny5, nx3, nx2 and
	// the right half nx2, nx4, ny7, x3.
	int mx0 = x0 + x1;
	int my0 = y0 + y1;
	int mx1 = x1 + x2;
	int my1 = y1 + y2;
	int mx2 = x2 + x3;
	int my2 = y2 + y3;
	int nx0 = mx0 + mx1;
	int ny0 = my0 + my1;
	int nx1 = mx1 + mx2;
	int ny1 = my1 + my2;
	int nx2 = nx0 + nx1 >> 3;
	int ny2 = ny0 + ny1 >> 3;
	int nx3 = nx0 >> 2;
	int ny3 = ny0 >> 2;
	int nx4 = nx1 >> 2;
	int ny4 = ny1 >> 2;
	int ny5 = mx0 >> 1;
	int ny6 = my0 >> 1;
	int ny7 = mx2 >> 1;
	int ny8 = my2 >> 1;

	if (lineP(x0, y0, nx3, ny3, nx2, ny2)) {
	    // The start point is stored only for the first segment; later ones begin where the
	    // previous ended.
	    if (npoints == 0) {
		appendPoint(x0 / 6, y0 / 6);
	    }
	    appendPoint(nx2 / 6, ny2 / 6);
	} else if (!(ny5 == x1 && ny6 == y1 &&
		     nx3 == x2 && ny3 == y2 &&
		     nx2 == x3 && ny2 == y3)) {
	    // Reached only when halving changed the control points, since an unchanged half would
	    // recurse without end.
	    doAppendBezierCurve(x0, y0, ny5, ny6,
		    		nx3, ny3, nx2, ny2);
	}

	if (lineP(nx2, ny2, ny7, ny8, x3, y3)) {
	    appendPoint(x3 / 6, y3 / 6);
	} else if (!(nx2 == x0 && ny2 == y0 &&
		     nx4 == x1 && ny4 == y1 &&
		     ny7 == x2 && ny8 == y2)) {
	    doAppendBezierCurve(nx2, ny2, nx4, ny4,
		    		ny7, ny8, x3, y3);
	}
    }

    /**
     * Returns whether the middle point is close enough to the line
     * between the first and the last point.
     */
    private
    boolean lineP(int x0, int y0, int x1, int y1, int x2, int y2) {
	// Scaled coordinates square to a factor of 36; d0 is the squared chord length in real units,
	// and a chord of at most 2 units counts as flat.
	int d0 = (square(x2 - x0) + square(y2 - y0)) / 36;
	if (d0 <= 4) {
	    return true;
	}
        // Twice the triangle area, i.e. chord length times the middle point's distance from the
        // chord, so area² <= d0 means a distance of at most 1. E.g. ends (0,0), (60,0) and middle
        // (30,6): d0=100, area=-10, true.
        int area = ((x0 * y1 -
	       x1 * y0 +
	       x1 * y2 -
	       x2 * y1 +
	       x2 * y0 -
	       x0 * y2) / 36);
        return square(area) <= d0;
    }

    private
    void appendPoint(int x, int y) {
	// Drops a point equal to the last stored one.
	if (npoints == 0 || xpoints[npoints-1] != x || ypoints[npoints-1] != y) {
	    ensureCapacity(npoints + 1);
	    xpoints[npoints] = x;
	    ypoints[npoints++] = y;
	}
    }

    private
    int square(int d) {
        return d * d;
    }

    private
    void ensureCapacity(int minimumCapacity) {
	// Doubles, or grows to minimumCapacity if that is larger: capacity 4 needing 5 gives 8,
	// needing 20 gives 20.
	if (capacity < minimumCapacity) {
	    int newCapacity;
	    if (capacity > 0) {
		newCapacity = capacity * 2;
                if (newCapacity < minimumCapacity) {
                    newCapacity = minimumCapacity;
                }
            } else {
                newCapacity = minimumCapacity;
            }

	    int xp[] = xpoints, yp[] = ypoints;
	    xpoints = new int[newCapacity];
	    ypoints = new int[newCapacity];
	    if (npoints > 0) {
		for (int i = 0; i < npoints; i++) {
		    xpoints[i] = xp[i];
		    ypoints[i] = yp[i];
		}
	    }
	    capacity = newCapacity;
	}
    }
}

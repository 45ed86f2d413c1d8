package dortavan.beans;

import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DSPoint;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * This class represents rectilinear polygons.  It also represents smooth
 * shapes which are surrounded by splines.
 */

public class DRegion extends DComponent {

    /******************************************************************
     * CONSTANTS
     *****************************************************************/
    private static final int D_POLYGON 		= 0;
    private static final int D_CLOSED_SPLINE	= 1;
    private static final int D_REGION 		= 2;

    // shadow
    protected int shadowThickness = 0;

    /******************************************************************
     * VARIABLES
     *****************************************************************/

    /**
     * Original points which represent the shape of the region.
     */
    private DSPoint[] points;
    private int[] xs;
    private int[] ys;
    private int num;

    /**
     * Cached polygon object.
     */
    protected Polygon polygon;
    /** Cached shadow polygon object. */
    protected Polygon shadowPolygon;

    /** Cached points for shadow region. */
    private DSPoint[] shadowPoints;

    /** Type of the shape of this object. */
    private int style;

    /*****************************************************************
     * ACCESSING
     *****************************************************************/

    public int getShadowThickness() { return shadowThickness; }
    public void setShadowThickness(int thickness) { 
	shadowThickness = thickness;
	if(polygon != null) updateShadowPolygon();
    }

    /*****************************************************************
     * ACCESSING-AND-UPDATING
     *****************************************************************/

    /**
     * Returns original points which represent the shape of the region.
     */
    public DSPoint[] getPoints() { return points; }

    /**
     * Allocates &quot;xs&quot; and &quot;ys&quot; as new instance of int from points,
     * and then creates new Polygon object which has same shape of points.
     *
     * @see java.awt.Polygon
     * @param	points	dortavan coordinate points.
     */
    public void setPoints(DSPoint[] points) {
	this.points = points;
	num = points.length;
	xs = new int[num];
	ys = new int[num];
	for(int i = 0; i < num; i++) {
	    xs[i] = points[i].x;
	    ys[i] = points[i].y;
	}
	polygon = new Polygon(xs, ys, num);

	// judge style
	boolean isCurve = false;
	for (int i = 0; i < points.length; i++) {
	    if (points[i].spline) { isCurve = true; break; }
	}
	if (isCurve) {
	    for (int i = 0; i < points.length; i++) {
		if (!points[i].spline) { isCurve = false; break; }
	    }
	    if (isCurve) {
		style = D_CLOSED_SPLINE;
	    } else {
		style = D_REGION;
	    }
	} else {
	    style = D_POLYGON;
	}
    }

    /*****************************************************************
     * UPDATING
     *****************************************************************/

    public void updateShadowPolygon() {
	shadowPolygon = new Polygon(xs, ys, num);
	shadowPolygon.translate(shadowThickness, shadowThickness);
	shadowPoints = new DSPoint[num];
	for (int i = 0; i < num; i++) {
	    shadowPoints[i] = new DSPoint(shadowPolygon.xpoints[i], 
					  shadowPolygon.ypoints[i],
					  points[i].spline);
	}
    }


    /*****************************************************************
     * GRAPHICS
     *****************************************************************/

    public void draw(DortavanGraphics g) {
	if (points.length < 3) {
	    return;
	}
	if (shadowThickness > 0 && shadowPolygon != null) {
	    g.setLinePen(Color.black, lineWidth, DLineStyle.D_LINE_SOLID, 
			 lineCapStyle, jointStyle);
	    g.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);
	    switch (style) {
	    case D_POLYGON:
		g.drawPolygon(shadowPolygon);
		break;
	    case D_CLOSED_SPLINE:
		g.drawClosedSpline(shadowPoints, num);
		break;
	    case D_REGION:
		g.drawRegion(shadowPoints, num);
		break;
	    }
	}
	g.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
	g.setFillPen(fillColor, fillStyle, fillBackground);
	switch (style) {
	case D_POLYGON:
	    g.drawPolygon(polygon);
	    break;
	case D_CLOSED_SPLINE:
	    g.drawClosedSpline(points, num);
	    break;
	case D_REGION:
	    g.drawRegion(points, num);
	    break;
	}
    }

    /*****************************************************************
     * HIT BOUNDS: UPDATING
     *****************************************************************/

    /**
     * Sets the original bounds from the polygon, widened by the line
     * width and the shadow, and then updates the bounds for the given
     * transformation.
     *
     * @param	t	coordinate transformation
     */ 
    public void updateBounds(DTransform t) {
	Rectangle bounds = polygon.getBounds();
	getOriginalBounds().setBounds(bounds.x - lineWidth/2, 
				      bounds.y - lineWidth/2,
				      bounds.width + shadowThickness +
				      lineWidth,
				      bounds.height + shadowThickness +
				      lineWidth);
	super.updateBounds(t);
    }

}

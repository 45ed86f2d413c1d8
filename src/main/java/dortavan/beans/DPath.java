/*
 * Draws an arrowed path through points as a polyline, a spline, or a mix. setPoints caches the
 * coordinate arrays, the point count and the style, and updateBounds and draw read those cached
 * fields, so setPoints must run first.
 */
package dortavan.beans;

import dortavan.graphics.DSPoint;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Polygon;
import java.awt.Rectangle;

public class DPath extends DComponent {
    private static final int D_POLYLINE = 0;
    private static final int D_SPLINE = 1;
    private static final int D_PATH = 2; // polyline + spline
    
    private DSPoint[] points;
    private int arrowSize = 4;
    private int arrowAngle = 90;
    private int arrowInsideAngle = -1;
    private int style;
    private int[] xs, ys;
    private int num;
    
    /**
     * Ignores model link property changes.
     */
    public void modelLinkPropertyChange(Object prev, Object next) {
    }

    public DSPoint[] getPoints() { return points; }

    public void setPoints(DSPoint[] points) {
        this.points = points;

        // points must be non-null.
        num = points.length;
        xs = new int[num];
        ys = new int[num];
        for(int i = 0; i < num; i++) {
            xs[i] = points[i].x;
            ys[i] = points[i].y;
        }

        // Inner points decide the style: all spline, none spline, or mixed.
        boolean pathFlg = false, splineFlg = false;
        // Only inner points count; the endpoints' spline flags are ignored. With four points, only
        // index 1 flagged gives D_PATH, indexes 1 and 2 flagged give D_SPLINE, and any two-point
        // path is D_POLYLINE.
        for(int i = 1; i < points.length - 1; i++) if(points[i].spline) pathFlg = true;
        if(pathFlg) {
            splineFlg = true;
            for(int i = 1; i < points.length - 1; i++)
                if(!points[i].spline) splineFlg = false;
            if(splineFlg) style = D_SPLINE;
            else style = D_PATH;
        }
        else
        {
        	style = D_POLYLINE;
        }
    }

    public void updateBounds(DTransform trans) {
        Polygon poly = new Polygon(xs, ys, num);
        Rectangle b = poly.getBounds();

        // Pads by half the line width on each side using integer division; a width of 5 shifts x
        // by 2 and adds 5 to the width.
        getOriginalBounds().setBounds(b.x - (lineWidth / 2), b.y - (lineWidth / 2), b.width + lineWidth, b.height + lineWidth);
        super.updateBounds(trans);
    }

    public void setArrowSize(int size) { arrowSize = size; }
    public int getArrowSize() { return arrowSize; }
    public void setArrowAngle(int i) { arrowAngle = i; }
    public int getArrowAngle() { return arrowAngle; }
    public void setArrowInsideAngle(int i) { arrowInsideAngle = i; }
    public int getArrowInsideAngle() { return arrowInsideAngle; }

    /**
     * The cached style picks which arrowed shape is drawn, and all three use the same arrow
     * settings.
     */
    public void draw(DortavanGraphics g) {
        g.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
        switch(style) {
        case D_POLYLINE:
            g.drawArrowPolyline(points, num, arrowStyle, arrowSize, arrowAngle, arrowInsideAngle);
            break;

        case D_SPLINE:
            g.drawArrowSpline(points, num, arrowStyle, arrowSize, arrowAngle, arrowInsideAngle);
            break;

        case D_PATH:
            g.drawArrowPath(points, num, arrowStyle, arrowSize, arrowAngle, arrowInsideAngle);
            break;
        }
    }
}

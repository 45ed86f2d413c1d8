/*
 * Draws a polygon region as a meter. The whole outline is filled with the fill color, and the part
 * of it below a level line, found from value's position between minimum and maximum, is filled
 * with a value color. getDrawPolygon clips the shape to that part, and draw layers the shadow,
 * base, clipped fill and a final outline in that order. The string setters parse floats and keep
 * the old value on bad input.
 */
package dortavan.beans;

import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * This class represents polygons filled up to a level given by a value
 * between a minimum and a maximum.
 *
 */
public class DRegionMeter extends DRegion {

    private float maximum;
    private float minimum;
    private float value;
    private Color valueColor;

    /**
     * Defaults show a half-filled meter on a 0 to 100 scale in blue.
     */
    public DRegionMeter() {
      maximum = 100.0F;
      minimum = 0.0F;
      value = 50.0F;
      setValueColor(Color.blue);
    }

    public void setMaximum(float maximum) { this.maximum = maximum; }
    public float getMaximum() { return maximum; }
    /**
     * Unparseable text leaves the maximum unchanged and warns only when property debugging is on.
     */
    public void setMaximum(String value) {
      try {
        setMaximum(new Float(value).floatValue());
      } catch (NumberFormatException e) {
        if (Debug.property) {
          DMsg.warn(true, "DRegionMeter.setMaximum: " + e);
        }
      }
    }

    public void setMinimum(float minimum) { this.minimum = minimum; }
    public float getMinimum() { return minimum; }
    public void setMinimum(String value) {
      try {
        setMinimum(new Float(value).floatValue());
      } catch (NumberFormatException e) {
        if (Debug.property) {
          DMsg.warn(true, "DRegionMeter.setMinimum: " + e);
        }
      }
    }

    public void setValue(float value) { this.value = value; }
    public float getValue() { return value; }
    public void setValue(String value) {
      try {
        setValue(new Float(value).floatValue());
      } catch (NumberFormatException e) {
        if (Debug.property) {
          DMsg.warn(true, "DRegionMeter.setValue: " + e);
        }
      }
    }

    public void setValueColor(Color c) { this.valueColor = c; }
    public Color getValueColor() {
        // An undefined DColor value color falls back to the fill color, so the filled part then
        // matches the base fill.
        if (isUndefValueColor(valueColor)) {
            return getFillColor();
        }else{
            return valueColor;
        }
    }
    protected boolean isUndefValueColor(Color mayBeDColor) {
        if (mayBeDColor instanceof DColor) {
            return DColor.isUndef(mayBeDColor);
        }else{
            return false;
        }
    }
    protected boolean hasBlinkColor() {
        // The value color counts here, so a blinking value color marks the meter as blinking even
        // when the inherited colors do not.
        return (getValueColor() instanceof DBlinkColor || super.hasBlinkColor());
    }

    private Polygon getDrawPolygon() {
	int level;
	// Equal bounds and values at or below the minimum give no filled part; values at or above the
	// maximum fill the whole polygon without clipping.
	if (minimum == maximum) return null;
	if (value <= minimum) {
	    return null;
	} else if (value >= maximum) {
	    return polygon;
	}
        // Bounds are in screen coordinates, where y grows downward, so the level moves from the
        // bottom toward the top as value rises; the shadow thickness is taken off the usable
        // height. Example: y 0, height 110, shadow 10, range 0 to 100 and value 25 give top 0,
        // bottom 100 and level 0 + 100 * 75 / 100 = 75.
        Rectangle bounds = this.getOriginalBounds();
	float top = (float)(bounds.y);
	float bottom = top + (float)(bounds.height - shadowThickness);
	level = (int)(top + (bottom-top)*(maximum - value)/(maximum - minimum));
	// now I have a level : insert intercept points, if needed
	Vector pointsBuff = new Vector(polygon.npoints);
	int i;
	// Each edge keeps its start vertex when it lies below the level, and adds a point where the
	// edge crosses the level, so only the region with y greater than level survives.
	for (i = 0; i < polygon.npoints-1; i++) {
	    if (polygon.ypoints[i] > level && polygon.ypoints[i+1] > level) {
		pointsBuff.addElement(new Point(polygon.xpoints[i],
						polygon.ypoints[i]));
	    } else if (polygon.ypoints[i] > level &&
		       polygon.ypoints[i+1] <= level) {
		pointsBuff.addElement(new Point(polygon.xpoints[i],
						polygon.ypoints[i]));
		// The slope is the change in x per change in y. The divisor is nonzero because one end is
		// below the level and the other is above or on it. The x at the level follows from the
		// line through vertex i.
		double slope =
		    (double)(polygon.xpoints[i] - polygon.xpoints[i+1])/
		    (double)(polygon.ypoints[i]-polygon.ypoints[i+1]);
		int x = (int)(slope*level +
			      (polygon.xpoints[i] -
			       slope*polygon.ypoints[i]));
		pointsBuff.addElement(new Point(x, level));
	    } else if (polygon.ypoints[i] <= level &&
		       polygon.ypoints[i+1] > level){
		double slope =
		    (double)(polygon.xpoints[i] - polygon.xpoints[i+1])/
		    (double)(polygon.ypoints[i]-polygon.ypoints[i+1]);
		int x = (int)(slope*level +
			      (polygon.xpoints[i] -
			       slope*polygon.ypoints[i]));
		pointsBuff.addElement(new Point(x, level));
	    }
	}
	// After the loop, i is the last vertex index, and the closing edge back to vertex 0 is handled
	// the same way.
	if (polygon.ypoints[i] > level &&
	    polygon.ypoints[0] > level) {
	    pointsBuff.addElement(new Point(polygon.xpoints[i],
					    polygon.ypoints[i]));
	} else if (polygon.ypoints[i] > level &&
		   polygon.ypoints[0] <= level){
	    pointsBuff.addElement(new Point(polygon.xpoints[i],
					    polygon.ypoints[i]));
	    double slope =
		(double)(polygon.xpoints[i] - polygon.xpoints[0])/
		(double)(polygon.ypoints[i]-polygon.ypoints[0]);
	    int x = (int)(slope*level +
			  (polygon.xpoints[i] -
			   slope*polygon.ypoints[i]));
	    pointsBuff.addElement(new Point(x, level));
	} else if (polygon.ypoints[i] <= level &&
		   polygon.ypoints[0] > level){
	    double slope =
		(double)(polygon.xpoints[i] - polygon.xpoints[0])/
		(double)(polygon.ypoints[i]-polygon.ypoints[0]);
	    int x = (int)(slope*level +
			  (polygon.xpoints[i] -
			   slope*polygon.ypoints[i]));
	    pointsBuff.addElement(new Point(x, level));
	}
	// The collected points are split into coordinate arrays for a new Polygon, leaving the stored
	// polygon untouched.
	Point[] points = new Point[pointsBuff.size()];
	pointsBuff.copyInto(points);
	int[] xinters = new int[points.length];
	int[] yinters = new int[points.length];
	for (i = 0; i < points.length; i++) {
	    xinters[i] = points[i].x;
	    yinters[i] = points[i].y;
	}
	return new Polygon(xinters, yinters, xinters.length);
    }

    /*****************************************************************
     * GRAPHICS
     *****************************************************************/

    public void draw(DortavanGraphics g) {
      
      // The shadow is drawn first, so the meter body is drawn over it.
      if (shadowThickness > 0 && shadowPolygon != null) {
        g.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);
        g.setLinePen(Color.black, lineWidth, DLineStyle.D_LINE_SOLID, 
          lineCapStyle, jointStyle);
        g.drawPolygon(shadowPolygon);
      }

      // The whole region is first filled with the fill color as the empty part of the meter.
      g.setFillPen(fillColor, DFillStyle.GRADATION_SOLID, fillColor);
      g.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
      g.drawPolygon(polygon);

      // The clipped part is filled with the value color and no visible line. The outline is then
      // drawn again with a transparent fill, so the border stays on top of the value fill.
      // getDrawPolygon runs twice here and rebuilds the clipped polygon each time.
      if (getDrawPolygon() != null) {
        g.setFillPen(getValueColor(), fillStyle, fillBackground);
        g.setLinePen(DColor.transparent, 0, lineStyle, lineCapStyle, jointStyle);
        g.drawPolygon(getDrawPolygon());
      
        g.setFillPen(DColor.transparent, DFillStyle.GRADATION_SOLID, DColor.transparent);
        g.setLinePen(lineColor, lineWidth, lineStyle, 
          lineCapStyle, jointStyle);
        g.drawPolygon(polygon);
      }
    }

}

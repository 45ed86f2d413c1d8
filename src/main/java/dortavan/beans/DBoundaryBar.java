/*
 * Draws a bar meter whose filled span runs from a base value to the current value, scaled between
 * a minimum and a maximum across the component bounds. A boundary value splits the span, and the
 * part past the boundary is painted in the boundary color, which falls back to the fill color
 * while undefined. draw chooses the case from how value, base and boundary are ordered and passes
 * each span to drawBar. drawBar normalizes both ends, skips spans lying wholly outside the range
 * and turns the rest into a display rectangle.
 */
package dortavan.beans;

import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public
class DBoundaryBar extends DComponent
{
    private				  float m_maximum;
    private				  float m_minimum;
    private				  float m_value;
    private				  float m_base;
    private				  float m_boundary;
    private				  Color	m_boundaryColor;

    public
    DBoundaryBar()
    {
	super();
        
	setMaximum(100.0f);
	setOrientation(DOrientation.parseInt(0));
	setBorderWidth(1);
	setBorderStyle(DBorderStyle.parseInt(8));
        // Base and boundary both start at -32768. With the default value 0 in a 0 to 100 range,
        // draw falls through to its last branch and paints from the boundary to the value in the
        // boundary color.
        setBase(-32768.0f);
        setBoundary(-32768.0f);
        setBoundaryColor(DColor.undef);

    }

    /* -------------------------
       accessor : public methods
       ------------------------- */

    public float getMaximum() { return m_maximum; }
    public float getMinimum() { return m_minimum; }
    public float getValue() { return m_value; }
    public float getBase() { return m_base; }
    public float getBoundary() { return m_boundary; }

    public Color
    getBoundaryColor()
    {
	// An undefined boundary color reads as the current fill color, so callers never get the
	// undefined marker back.
	return isUndefBoundaryColor(m_boundaryColor) ? getFillColor()
						     : m_boundaryColor;
    }

    /* -------------------------
       mutator : public methods
       ------------------------- */

    public void setMaximum(float val)   { m_maximum = val; }
    public void setMinimum(float val)   { m_minimum = val; }
    public void setValue(float val)     { m_value = val; }
    public void setBase(float val)      { m_base = val; }
    public void setBoundary(float val)  { m_boundary = val; }
    public void setBoundaryColor(Color c) { m_boundaryColor = c; }

    /* -------------------------
       accessor : protected methods
       ------------------------- */

    protected boolean isUndefBoundaryColor(Color c)
    {
	return DColor.isUndef(c);
    }

    protected boolean
    hasBlinkColor()
    {
	// The component counts as blinking when either the effective boundary color or any color
	// checked by the superclass blinks.
	return (getBoundaryColor() instanceof DBlinkColor
	       || super.hasBlinkColor());
    }

    protected boolean
    hasBorder()
    {
	return true;
    }

    private Rectangle
    getDisplayRectangle(float from, float to)
    {
	Rectangle rect = getOriginalBounds();

	Point fromPoint = Scaling.getDisplayPos(0.0f, from, rect, orientation);
	Point toPoint = Scaling.getDisplayPos(1.0f, to, rect, orientation);
	
	// Taking the smaller corner and the absolute differences gives a non-negative size whichever
	// way the orientation runs. For example, corners (40,10) and (10,90) give x 10, y 10, width 30
	// and height 80.
	int x1 = Math.min(fromPoint.x, toPoint.x);
	int y1 = Math.min(fromPoint.y, toPoint.y);
	int x2 = Math.abs(fromPoint.x - toPoint.x);
	int y2 = Math.abs(fromPoint.y - toPoint.y);
	
	return new Rectangle(x1, y1, x2, y2);
    }

    private void
    drawBar(DortavanGraphics g, float from, float to, Color c, boolean do_draw_border)
    {
        float from_ratio = Scaling.normalizeValue(from, m_minimum, m_maximum);
	float to_ratio = Scaling.normalizeValue(to, m_minimum, m_maximum);

	// A span whose ends are both at or below the minimum, or both at or above the maximum, is not
	// drawn. A span that crosses one end is still passed on with its out-of-range ratio.
	if (from_ratio <= 0.0 && to_ratio <= 0.0)
	    return;
	if (from_ratio >= 1.0 && to_ratio >= 1.0)
	    return;

	Rectangle rect = getDisplayRectangle(from_ratio, to_ratio);

	g.setFillPen(c, fillStyle, fillBackground);

	// A bordered rectangle is drawn only if the bar is wider and taller than twice the border
	// width, so a 1-pixel border needs at least 3 by 3. A smaller bar is filled plainly in its own
	// color.
	if (do_draw_border
	    && rect.width > borderWidth * 2 && rect.height > borderWidth * 2) {

	    g.setLinePen(borderColor, 0, DLineStyle.D_LINE_SOLID,
			 DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	    g.drawBorderedRect(rect, borderStyle, borderWidth, true);
	}
	else {
	    g.setLinePen(c, 0, DLineStyle.D_LINE_SOLID,
			 DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	    g.fillRect(rect);
	}
    }

    private void
    drawLowerBar(DortavanGraphics g, float from, float to, boolean do_draw_border)
    {
	// Unlike drawBar, from and to are expected as ratios already normalized to 0 to 1.
	if (from <= 0.0 && to <= 0.0) return;
        if (from >= 1.0 && to >= 1.0) return;

	Rectangle rect = getDisplayRectangle(from, to);

	g.setFillPen(fillColor, fillStyle, fillBackground);

	if (do_draw_border) {
	    g.setLinePen(borderColor, 0, DLineStyle.D_LINE_SOLID,
			 DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	    g.drawBorderedRect(rect, borderStyle, borderWidth, true);
	}
	else {
	    g.setLinePen(fillColor, 0, DLineStyle.D_LINE_SOLID,
			 DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	    g.fillRect(rect);
	}
    }

    private void
    drawUpperBar(DortavanGraphics g, float from, float to)
    {
	if (from <= 0.0 && to <= 0.0) return;
        if (from >= 1.0 && to >= 1.0) return;

	Rectangle rect = getDisplayRectangle(from, to);

	g.setFillPen(getBoundaryColor(), fillStyle, fillBackground);

	g.setLinePen(borderColor, 0, DLineStyle.D_LINE_SOLID,
		     DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
	g.drawBorderedRect(rect, borderStyle, borderWidth, true);
    }

    private void
    drawDebugFrame(DortavanGraphics g)
    {
	// The frame is widened by one pixel on every side, so it outlines the component without
	// covering its bounds.
	Rectangle rect = getOriginalBounds();
	rect.x--;
	rect.y--;
	rect.width += 2;
	rect.height += 2;

	g.setLinePen(Color.black, 0, DLineStyle.D_LINE_SOLID,
		     DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);

	g.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);

	g.drawRect(rect);
    }

    /* -------------------------
       display methods
       ------------------------- */

    public void draw(DortavanGraphics g) {
	// With min 0, max 100, base 0, boundary 80 and value 95, the second branch paints 0 to 80 in
	// the fill color and 80 to 95 in the boundary color. When the two colors are equal, one bar is
	// drawn instead of two.
	if (m_value < m_boundary) {
	    drawBar(g, m_base, m_value, fillColor, true);
	}
	else if (m_base < m_boundary) {
	    if (fillColor.equals(getBoundaryColor())) {
		drawBar(g, m_base, m_value, fillColor, true);
	    } else {
		drawBar(g, m_base, m_boundary, fillColor, true);
		drawBar(g, m_boundary, m_value, getBoundaryColor(), true);
	    }
	}
	else if (m_value < m_base) {
	    if (fillColor.equals(getBoundaryColor())) {
		drawBar(g, m_boundary, m_base, fillColor, true);
	    } else {
		drawBar(g, m_boundary, m_value, getBoundaryColor(), true);
		drawBar(g, m_value, m_base, fillColor, true);
	    }
	}
	else if (m_boundary <= m_base && m_base <= m_value) {
	    drawBar(g, m_boundary, m_value, getBoundaryColor(), true);
	}
    }
}

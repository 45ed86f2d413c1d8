/*
 * Draws a filled circle centred in the component's bounds, whose radius grows from the configured
 * value within a minimum–maximum range. The setters record the component's own position and size.
 * updateBounds grows those bounds by the radius on each side. draw then centres a circle scaled by
 * the value inside the grown bounds.
 */
package dortavan.beans;

import dortavan.graphics.DCapStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;

public class DCircleIndicator extends DComponent {
	/**
	 * Position and size as last set, kept apart because updateBounds rewrites the original bounds
	 * from them.
	 */
	private int base_x, base_y, base_width, base_height;
	private float m_maximum, m_minimum, m_value;
	private int m_radius;

    //-----------------------------------------------------------------------------------------------------//
	public DCircleIndicator() {
        // Maximum starts at 100 and radius at 50, while minimum and value stay 0.
        super();
        setMaximum(100.0f);
		setRadius(50);
	}

    //-----------------------------------------------------------------------------------------------------//
	public void setX(int x) {
        super.setX(x);
        // Reads the value back from the superclass so the base copy holds whatever the superclass
        // actually stored.
        base_x = getX();
	}

    //-----------------------------------------------------------------------------------------------------//
	public void setY(int y) {
        super.setY(y);
        base_y = getY();
	}

    //-----------------------------------------------------------------------------------------------------//
	public void setWidth(int width) {
        super.setWidth(width);
        base_width = getWidth();
	}

    //-----------------------------------------------------------------------------------------------------//
	public void setHeight(int height) {
        super.setHeight(height);
        base_height = getHeight();
	}

    //-----------------------------------------------------------------------------------------------------//
	public float getMaximum() {
		return m_maximum;
	}
	public void setMaximum(float maximum) {
		m_maximum = maximum;
	}

    //-----------------------------------------------------------------------------------------------------//
	public float getMinimum() {
		return m_minimum;
	}
	public void setMinimum(float minimum) {
		m_minimum = minimum;
	}

    //-----------------------------------------------------------------------------------------------------//
	public float getValue() {
		return m_value;
	}
	public void setValue(float value) {
		m_value = value;
	}

    //-----------------------------------------------------------------------------------------------------//
	public int getRadius() {
		return m_radius;
	}
	public void setRadius(int radius) {
		m_radius = radius;
	}

    //-----------------------------------------------------------------------------------------------------//
	public void updateBounds(DTransform cmAffine) {
		// Must run before super.updateBounds so the superclass works from the enlarged rectangle;
		// e.g. base 10,10,0,0 with radius 50 gives -40,-40,100,100.
		getOriginalBounds().setBounds(base_x - m_radius, base_y - m_radius, base_width + m_radius * 2, base_height + m_radius * 2);
		super.updateBounds(cmAffine);
	}

    //-----------------------------------------------------------------------------------------------------//
	private void drawDebugFrame(DortavanGraphics dg) {
		Rectangle rect = getOriginalBounds();
		rect.x--;
		rect.y--;
		rect.width += 2;
		rect.height += 2;

		dg.setLinePen(Color.black, 0, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
		dg.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);
		dg.drawRect(rect);
	}

    //-----------------------------------------------------------------------------------------------------//
	public void draw(DortavanGraphics dg) {
		// The int cast truncates, so a scaled radius below 1 becomes 0 and is raised to 1 so the
		// circle never vanishes.
		int r = (int) (m_radius * Scaling.normalizeValue(m_value, m_minimum, m_maximum));
		if (r == 0) {
			r = 1;
		}

		// The inherited line width is capped at the diameter; with r=1 and lineWidth 5, lw becomes
		// 2.
		int lw = (r * 2 < lineWidth ? (r * 2) : lineWidth);
		Rectangle rect = getOriginalBounds();
		dg.setLinePen(lineColor, lw, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
		dg.setFillPen(fillColor, fillStyle, fillBackground);
		// The circle is centred on the bounds; with bounds -40,-40,100,100 and r=25 it is drawn at
		// -15,-15,50,50.
		dg.drawEllipse(rect.x + rect.width / 2 - r, rect.y + rect.height / 2 - r, r * 2, r * 2);
	}
}

/*
 * Draws a vertical cylinder filled up to a level. The value is normalized against the minimum and
 * maximum and sets the height of the side within the bounds, minus room for the elliptical top.
 * drawSide outlines the front of the side as a 30-point region, and drawTop paints an ellipse at
 * the fill level with its own top fill style and colors. The top-face setters pass each style or
 * DColor id through PropertyConverter.convertUndef and replace it when the returned id differs.
 * hasBlinkColor adds the two top colors to the superclass's check.
 */
package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DSPoint;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;

public class DCylinder extends DComponent {
	protected float m_maximum;
	protected float m_minimum;
	protected float m_value;
	/**
	 * Half the height of the drawn ellipses; draw doubles it before passing it on as the ellipse
	 * height.
	 */
	protected int m_inclination;
	protected DFillStyle m_topFillStyle;
	protected Color m_topFillColor;
	protected Color m_topFillBackground;

    //-----------------------------------------------------------------------------------------------------//
	public DCylinder() {
        super();
		// The top fill defaults go through the setters, so the converter also runs on the initial
		// solid style and undef colors.
		setInclination(20);
		setLineWidth(1);

		setTopFillStyle(DFillStyle.GRADATION_SOLID);
		setTopFillColor(DColor.undef);
		setTopFillBackground(DColor.undef);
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
	public int getInclination() {
		return m_inclination;
	}
	public void setInclination(int inclination) {
		m_inclination = inclination;
	}

    //-----------------------------------------------------------------------------------------------------//
	public DFillStyle getTopFillStyle() {
		return m_topFillStyle;
	}

    //-----------------------------------------------------------------------------------------------------//
	public void setTopFillStyle(DFillStyle fillStyle) {
		// The converter's answer is parsed as an integer id; a non-numeric answer makes
		// Integer.parseInt throw. A new style is built only when that id differs from the given
		// style's own. A null style skips conversion and is stored as null.
		if (fillStyle != null) {
			int fillStyleValue = fillStyle.getStyle();
			String bindedValue = PropertyConverter.convertUndef(this,"topFillStyle",fillStyleValue);
			int bindedFillStyleValue = Integer.parseInt(bindedValue);
			if (fillStyleValue != bindedFillStyleValue) {
                fillStyle = DFillStyle.parseInt(bindedFillStyleValue);
            }
		}
		
		m_topFillStyle = fillStyle;
	}

    //-----------------------------------------------------------------------------------------------------//
	public Color getTopFillColor() {
		return m_topFillColor;
	}

    //-----------------------------------------------------------------------------------------------------//
	public void setTopFillColor(Color color) {
		// Only a DColor carries an id to convert; a plain java.awt.Color is stored unchanged.
		if (color instanceof DColor) {
			int colorValue = ((DColor) color).getId();
			String bindedValue = PropertyConverter.convertUndef(this,"topFillColor",colorValue);
			int bindedColorValue = Integer.parseInt(bindedValue);
			if (colorValue != bindedColorValue) {
                color = DColor.parseInt(bindedColorValue);
            }
		}

		m_topFillColor = color;
	}

    //-----------------------------------------------------------------------------------------------------//
	public Color getTopFillBackground() {
		return m_topFillBackground;
	}

    //-----------------------------------------------------------------------------------------------------//
	public void setTopFillBackground(Color color) {
		if (color instanceof DColor) {
			int colorValue = ((DColor) color).getId();
			String bindedValue = PropertyConverter.convertUndef(this,"topFillBackground",colorValue);
			int bindedColorValue = Integer.parseInt(bindedValue);
			if (colorValue != bindedColorValue) {
                color = DColor.parseInt(bindedColorValue);
            }
		}

		m_topFillBackground = color;
	}

    //-----------------------------------------------------------------------------------------------------//
	protected boolean hasBlinkColor() {
		if (getTopFillColor() instanceof DBlinkColor || getTopFillBackground() instanceof DBlinkColor || super.hasBlinkColor()) {
            return true;
        } else {
            return false;
        }
	}

    //-----------------------------------------------------------------------------------------------------//
	protected void drawSide(DortavanGraphics dg, int x, int y, int width, int height, int inclination, boolean upper, DFillStyle fillStyle, Color fillColor, Color fillBackground) {
		// A zero or negative height draws no side; draw still paints the top.
		if (height <= 0) {
			return;
		}

		// The 15 points of the upper front arc run from left to right at baseY - height. The 15
		// points of the lower front arc run back from right to left at baseY. Together they close
		// the side outline. Only the two end points of each arc get a false flag.
		DSPoint tPoints[] = new DSPoint[30];
		int signInc = (upper ? 1 : -1);

		int baseX = x + width / 2;
		// Centring the lower ellipse half its height above y makes the lower arc's front point
		// land exactly on y. For example, width 100 and inclination 40 give centre (x+50, y-20);
		// at i = 7 the lower point is (x+50, y).
		int baseY = y - inclination / 2;
		double unit = Math.PI / 14;
		for (int i = 0; i < 15; i++) {
			boolean z = !(i == 0 || i == 14);
			int xx = (int) (width * 0.5 * Math.cos(i * unit));
			// For upper = true, yy is non-negative, so both arcs bulge downward on screen, tracing
			// the near half of each ellipse.
			int yy = (int) (inclination * 0.5 * Math.sin(i * unit)) * signInc;
			tPoints[i] = new DSPoint(baseX - xx, baseY - height + yy, z);
			tPoints[i + 15] = new DSPoint(baseX + xx, baseY + yy, z);
		}

		dg.setLinePen(lineColor, lineWidth, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
		dg.setFillPen(fillColor, fillStyle, fillBackground);
		dg.drawRegion(tPoints, tPoints.length);
	}

    //-----------------------------------------------------------------------------------------------------//
	protected void drawTop(DortavanGraphics dg, int x, int y, int width, int height, int inclination, DFillStyle fillStyle, Color fillColor, Color fillBackground) {
		dg.setLinePen(lineColor, lineWidth, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
		dg.setFillPen(fillColor, fillStyle, fillBackground);
		// The bounding box puts the ellipse's centre at y - height - inclination/2, the same
		// height as the centre of the side's upper arc.
		dg.drawEllipse(new Rectangle(x, y - height - inclination, width, inclination));
	}

    //-----------------------------------------------------------------------------------------------------//
	private void drawDebugFrame(DortavanGraphics dg) {
		Rectangle rect = getOriginalBounds();
		System.err.println("(x,y,w,h)=(" + rect.x + "," + rect.y + "." + rect.width + "," + rect.height + ")");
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
		int topHeight = 0;
		int sideHeight = 0;
		Rectangle rect = getOriginalBounds();
		float value = Scaling.normalizeValue(m_value, m_minimum, m_maximum);

		// Reserves one ellipse height (2 * m_inclination) above the side, so at full value the top
		// ellipse reaches the upper edge of the bounds. For example, height 200 and inclination 20
		// leave 160 for the side; a fraction of 0.5 gives 80. If the bounds are too short, the
		// whole height becomes the ellipse and the side is empty.
		if (m_inclination * 2 < rect.height) {
			topHeight = m_inclination * 2;
			sideHeight = (int) ((rect.height - topHeight) * value);
		} else {
			topHeight = rect.height;
			sideHeight = 0;
		}

		int x = rect.x;
		int y = rect.y + rect.height;
		// The side uses the component's ordinary fill and the top uses the m_top* fill. The top is
		// drawn second so that it covers the seam.
		drawSide(dg, x, y, rect.width, sideHeight, topHeight, true, fillStyle, fillColor, fillBackground);
		drawTop(dg, x, y, rect.width, sideHeight, topHeight, m_topFillStyle, m_topFillColor, m_topFillBackground);
	}
}

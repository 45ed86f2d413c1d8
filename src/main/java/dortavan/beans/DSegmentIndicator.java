/*
 * Draws a line segment between a start value and an end value on a scale from minimum to maximum,
 * with optional text glyph markers at both ends. The part at or below the boundary value uses the
 * line color and style, and the part above it uses the boundary color. Each marker code is turned
 * into its resource string when it is set, and draw only reads those cached strings. The setX,
 * setY, setWidth and setHeight overrides keep unenlarged base values, which updateBounds grows so
 * the markers fit.
 */
package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DResourceBundle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

public class DSegmentIndicator extends DComponent {

	static final int START_SIDE = 1;
	static final int END_SIDE = 2;

	/**
	 * Base geometry without the marker margin; updateBounds always grows from these, so repeated
	 * calls give the same bounds instead of growing each time.
	 */
	private int base_x;
	private int base_y;
	private int base_width;
	private int base_height;

	private Font m_font;
	private float m_maximum;
	private float m_minimum;

	private float m_startValue;
	private int m_startMarker;
	private Color m_startMarkerColor;

	private float m_endValue;
	private int m_endMarker;
	private Color m_endMarkerColor;

	private float m_boundary;
	private Color m_boundaryColor;

	private String SMarker;
	private String EMarker;

	public DSegmentIndicator () {
		super ();
		// Marker code 14 has no case in getMarker, so by default neither end draws a marker. With
		// the boundary at Short.MIN_VALUE, a segment from 0 upward is drawn entirely as the upper
		// segment.
		setFont (DFont.parseInt (0));
		setMaximum (100);
		setStartMarker (14);
		setStartMarkerColor (DColor.undef);
		setEndMarker (14);
		setEndMarkerColor (DColor.undef);
		setOrientation (DOrientation.parseInt (1));
		setLineWidth (1);
		setBoundary (Short.MIN_VALUE);
		setBoundaryColor (DColor.undef);
	}

	public void setX (int x) {
		super.setX (x);
		base_x = getX ();
	}

	public void setY (int y) {
		super.setY (y);
		base_y = getY ();
	}

	public void setWidth (int width) {
		super.setWidth (width);
		base_width = getWidth ();
	}

	public void setHeight (int height) {
		super.setHeight (height);
		base_height = getHeight ();
	}

	public Font getFont () {
		return m_font;
	}

	public void setFont (Font v) {
		if (v instanceof DFont) {
			int save = ((DFont) v).getId ();
			// The font id is passed through PropertyConverter.convertUndef, and the font is
			// replaced only when the returned id differs.
			int ret = Integer.parseInt (PropertyConverter.convertUndef (this, "font", save));
			if (save != ret) v = DFont.parseInt (ret);
		}
		m_font = v;
	}

	public float getMaximum () {
		return m_maximum;
	}

	public void setMaximum (float v) {
		m_maximum = v;
	}

	public float getMinimum () {
		return m_minimum;
	}

	public void setMinimum (float v) {
		m_minimum = v;
	}

	public float getStartValue () {
		return m_startValue;
	}

	public void setStartValue (float v) {
		m_startValue = v;
	}

	public int getStartMarker () {
		return m_startMarker;
	}

	public void setStartMarker (int v) {
		m_startMarker = v;
		SMarker = getMarker (m_startMarker);
	}

	public Color getStartMarkerColor () {
		return m_startMarkerColor;
	}

	public void setStartMarkerColor (Color v) {
		if (v instanceof DColor) {
			int save = ((DColor) v).getId ();
			int ret = Integer.parseInt (PropertyConverter.convertUndef (this, "startMarkerColor", save));
			if (save != ret) v = DColor.parseInt (ret);
		}
		m_startMarkerColor = v;
	}

	public float getEndValue () {
		return m_endValue;
	}

	public void setEndValue (float v) {
		m_endValue = v;
	}

	public int getEndMarker () {
		return m_endMarker;
	}

	public void setEndMarker (int v) {
		m_endMarker = v;
		EMarker = getMarker (m_endMarker);
	}

	public Color getEndMarkerColor () {
		return m_endMarkerColor;
	}

	public void setEndMarkerColor (Color v) {
		if (v instanceof DColor) {
			int save = ((DColor) v).getId ();
			int ret = Integer.parseInt (PropertyConverter.convertUndef (this, "endMarkerColor", save));
			if (save != ret) v = DColor.parseInt (ret);
		}
		m_endMarkerColor = v;
	}

	public float getBoundary () {
		return m_boundary;
	}

	public void setBoundary (float v) {
		m_boundary = v;
	}

	public Color getBoundaryColor () {
		// An undefined boundary color falls back to the line color, so the upper segment matches
		// the lower one unless a boundary color is set.
		return isUndefBoundaryColor (m_boundaryColor) ? getLineColor () : m_boundaryColor;
	}

	public void setBoundaryColor (Color v) {
		m_boundaryColor = v;
	}

	protected boolean isUndefBoundaryColor (Color color) {
		return DColor.isUndef (color);
	}

	public void updateBounds (DTransform trans) {
		int cx_mod = 0;
		int cy_mod = 0;

		// enlarge the bounds so the markers at both ends fit
		FontMetrics metrics = getFontMetrics (getFont ());
		// The margin is half of whichever is larger, the line width or the filled-rectangle glyph.
		// For example, lineWidth 4 and a glyph 10 wide give cx_mod 5, so x moves left by 5 and the
		// width grows by 10.
		int mw = metrics.stringWidth (DResourceBundle.handleGetString ("markerFillRect"));
		int mh = metrics.getAscent ();
		if (lineWidth > mw)
			cx_mod = lineWidth / 2;
		else
			cx_mod = mw / 2;
		if (lineWidth > mh)
			cy_mod = lineWidth / 2;
		else
			cy_mod = mh / 2;

		getOriginalBounds ().setBounds (base_x - cx_mod, base_y - cy_mod, base_width + cx_mod * 2,
				base_height + cy_mod * 2);
		super.updateBounds (trans);
	}

	protected boolean hasBlinkColor () {
		// The boundary color is read through its getter, so a blinking line color also counts when
		// no boundary color is set.
		return getStartMarkerColor () instanceof DBlinkColor
				|| getEndMarkerColor () instanceof DBlinkColor
				|| getBoundaryColor () instanceof DBlinkColor
				|| super.hasBlinkColor ();
	}

	/**
	 * Codes 0 to 13 map to glyph resource strings, and any other code returns null, which
	 * drawMarker treats as no marker.
	 */
	private String getMarker (int marker) {
		String s = null;
		switch (marker) {
		case 0:
			s = DResourceBundle.handleGetString ("markerFillStar");
			break;
		case 1:
			s = DResourceBundle.handleGetString ("markerStar");
			break;
		case 2:
			s = DResourceBundle.handleGetString ("markerFillTriangle");
			break;
		case 3:
			s = DResourceBundle.handleGetString ("markerTriangle");
			break;
		case 4:
			s = DResourceBundle.handleGetString ("markerFillRect");
			break;
		case 5:
			s = DResourceBundle.handleGetString ("markerRect");
			break;
		case 6:
			s = DResourceBundle.handleGetString ("markerFillRhombus");
			break;
		case 7:
			s = DResourceBundle.handleGetString ("markerRhombus");
			break;
		case 8:
			s = DResourceBundle.handleGetString ("markerFillCircle");
			break;
		case 9:
			s = DResourceBundle.handleGetString ("markerCircle");
			break;
		case 10:
			s = DResourceBundle.handleGetString ("markerDot");
			break;
		case 11:
			s = DResourceBundle.handleGetString ("markerPlus");
			break;
		case 12:
			s = DResourceBundle.handleGetString ("markerAsterisk");
			break;
		case 13:
			s = DResourceBundle.handleGetString ("markerCrisscross");
			break;
		}
		return s;
	}

	private void drawMarker (DortavanGraphics g, Point pos, String str, Color col) {
		if (str == null) {
			return;
		}

		g.setTextPen (m_font, col, col, false, DOrientation.TOP);

		FontMetrics metrics = getFontMetrics (getFont ());
		Point mpos = new Point ();
		// Shifting by half the string width and half the ascent centers the glyph on the segment's
		// end point.
		mpos.x = pos.x - metrics.stringWidth (str) / 2;
		mpos.y = pos.y + metrics.getAscent () / 2;
		g.drawString (mpos, str);

		return;
	}

	private void drawLowerSegment (DortavanGraphics g, Point start, Point end) {
		g.setLinePen (lineColor, lineWidth, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
		g.setFillPen (Color.black, DFillStyle.GRADATION_SOLID, Color.black);
		g.drawLine (start, end);
	}

	private void drawUpperSegment (DortavanGraphics g, Point start, Point end) {
		// The upper segment always uses a solid line, whatever lineStyle is set.
		g.setLinePen (getBoundaryColor (), lineWidth, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT,
				DJointStyle.D_JOINT_BEVEL);
		g.setFillPen (Color.black, DFillStyle.GRADATION_SOLID, Color.black);
		g.drawLine (start, end);
	}

	public void draw (DortavanGraphics g) {
		float startR = Scaling.normalizeValue (m_startValue, m_minimum, m_maximum);
		float endR = Scaling.normalizeValue (m_endValue, m_minimum, m_maximum);
		float boundR = Scaling.normalizeValue (m_boundary, m_minimum, m_maximum);
		// Normalizing boundR again against startR and endR gives the boundary's position along the
		// segment. The start and end points use 0 and 1 in that same argument.
		float boundRR = Scaling.normalizeValue (boundR, startR, endR);

		Rectangle pbounds = new Rectangle (getOriginalBounds ());
		Point bp = Scaling.getDisplayPos (boundRR, boundR, pbounds, orientation);
		Point start = Scaling.getDisplayPos (0F, startR, pbounds, orientation);
		Point end = Scaling.getDisplayPos (1F, endR, pbounds, orientation);

		// For an ascending segment, for example start 20, end 80 and boundary 50, the part from
		// start to the boundary point is lower and the rest is upper. When the whole range lies on
		// one side, a single segment is drawn.
		if (m_startValue < m_endValue) {
			if (m_endValue <= m_boundary) {
				drawLowerSegment (g, start, end);
			} else if (m_boundary <= m_startValue) {
				drawUpperSegment (g, start, end);
			} else {
				drawLowerSegment (g, start, bp);
				drawUpperSegment (g, bp, end);
			}
		} else if (m_startValue > m_endValue) {
			if (m_startValue <= m_boundary) {
				drawLowerSegment (g, start, end);
			} else if (m_boundary <= m_endValue) {
				drawUpperSegment (g, start, end);
			} else {
				drawUpperSegment (g, start, bp);
				drawLowerSegment (g, bp, end);
			}
		} else if (m_startValue == m_endValue) {
			if (m_endValue <= m_boundary) {
				drawLowerSegment (g, start, end);
			} else {
				drawUpperSegment (g, start, end);
			}
		}

		// Markers are drawn after the segments so they sit on top of the line. Their colors are
		// used as stored, with no fallback.
		drawMarker (g, start, SMarker, m_startMarkerColor);
		drawMarker (g, end, EMarker, m_endMarkerColor);
	}
}

/*
 * Draws a circular scale made of an optional arc axis and two sets of radial tick marks spread
 * along the arc's sweep. draw paints the axis first, then the main ticks, then the sub ticks.
 * drawTick turns each tick position offset + i*interval into a fraction of the minimum-to-maximum
 * range with Scaling.scaleValue, and then into an angle along the sweep. It draws a segment whose
 * inner and outer radii depend on the scale direction. getMaxRadius and getMinRadius report how
 * far the ticks or the line reach beyond the radius, using the same direction rules. drawTick sets
 * the graphics transform to identity while it draws, applies the saved transform to each point
 * itself, and copies the saved transform back afterwards.
 */
package dortavan.beans;

import dortavan.graphics.DArcMode;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Point;
import java.awt.Rectangle;

public class DCircleGraduation extends DArcIndicator {
	private float m_mainTickOffset;
	private float m_mainTickInterval;
	private float m_mainTickLength;
	private float m_subTickOffset;
	private float m_subTickInterval;
	private float m_subTickLength;
	private float m_maximum = 100.0f;
	private float m_minimum = 0.0f;
	private boolean m_drawAxis = true;

	/**
	 * Holds one of the SCALE_* codes: INSIDE and BOTHSIDE extend ticks toward the centre, BOTHSIDE
	 * and OUTSIDE extend them outward, and NONE makes drawTick draw no ticks.
	 */
	private int m_scaleDirection = SCALE_INSIDE;

	private static final int SCALE_NONE = 0;
	private static final int SCALE_INSIDE = 1;
	private static final int SCALE_BOTHSIDE = 2;
	private static final int SCALE_OUTSIDE = 3;

    //-----------------------------------------------------------------------------------------------------//
	public DCircleGraduation() {
        // Defaults to a 1-pixel line, radius 50 and a full 360-degree sweep.
        super();
        setLineWidth(1);
		setRadius(50);
		setAngle(360.0f);
	}

    //-----------------------------------------------------------------------------------------------------//
	public float getMainTickOffset() {
		return m_mainTickOffset;
	}
	public void setMainTickOffset(float mainTickOffset) {
		m_mainTickOffset = mainTickOffset;
	}

    //-----------------------------------------------------------------------------------------------------//
	public float getMainTickInterval() {
		return m_mainTickInterval;
	}
	public void setMainTickInterval(float mainTickInterval) {
		m_mainTickInterval = mainTickInterval;
	}

    //-----------------------------------------------------------------------------------------------------//
	public float getMainTickLength() {
		return m_mainTickLength;
	}
	public void setMainTickLength(float mainTickLength) {
		m_mainTickLength = mainTickLength;
	}

    //-----------------------------------------------------------------------------------------------------//
	public float getSubTickOffset() {
		return m_subTickOffset;
	}
	public void setSubTickOffset(float subTickOffset) {
		m_subTickOffset = subTickOffset;
	}

    //-----------------------------------------------------------------------------------------------------//
	public float getSubTickInterval() {
		return m_subTickInterval;
	}
	public void setSubTickInterval(float subTickInterval) {
		m_subTickInterval = subTickInterval;
	}

    //-----------------------------------------------------------------------------------------------------//
	public float getSubTickLength() {
		return m_subTickLength;
	}
	public void setSubTickLength(float subTickLength) {
		m_subTickLength = subTickLength;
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
	public boolean isDrawAxis() {
		return m_drawAxis;
	}
	public void setDrawAxis(boolean drawAxis) {
		m_drawAxis = drawAxis;
	}

    //-----------------------------------------------------------------------------------------------------//
	public int getScaleDirection() {
		return m_scaleDirection;
	}
	public void setScaleDirection(int scaleDirection) {
		m_scaleDirection = scaleDirection;
	}

    //-----------------------------------------------------------------------------------------------------//
	protected int getMaxRadius() {
		int tickLength = 0;

		if (m_scaleDirection == SCALE_BOTHSIDE || m_scaleDirection == SCALE_OUTSIDE) {
			// Uses the longer of the two tick lengths, truncated by the int cast, so 7.8 becomes
			// 7.
			tickLength = (int) ((m_mainTickLength > m_subTickLength) ? m_mainTickLength : m_subTickLength);
		}
		// The line is centred on the radius, so half its width already reaches outward; longer
		// outward ticks win. For example, with radius 50, ticks of 6 and a line width of 4, the
		// result is 56.
		if (tickLength > lineWidth / 2) { // whether tick is over line
			return m_radius + tickLength;
		} else {
			return m_radius + lineWidth / 2;
		}
	}

    //-----------------------------------------------------------------------------------------------------//
	protected int getMinRadius() {
		int tickLength = 0;

		// Only inward-pointing scales count here; OUTSIDE and NONE leave just half the line width
		// inside the radius.
		if (m_scaleDirection == SCALE_INSIDE || m_scaleDirection == SCALE_BOTHSIDE) {
			tickLength = (int) ((m_mainTickLength > m_subTickLength) ? m_mainTickLength : m_subTickLength);
		}
		if (tickLength > lineWidth / 2) { // whether tick is over line
			return m_radius - tickLength;
		} else {
			return m_radius - lineWidth / 2;
		}
	}

    //-----------------------------------------------------------------------------------------------------//
	private void drawAxis(DortavanGraphics dg) {
		if (!m_drawAxis) {
			return;
		}

		dg.setLinePen(lineColor, lineWidth, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
		dg.setFillPen(DColor.transparent, DFillStyle.GRADATION_SOLID, DColor.transparent);
		// The start angle is passed as 90 - m_startAngle and the sweep is negated, turning the
		// angle that drawTick measures from straight up into this arc call's start and direction.
		dg.drawArc(new Rectangle(base_x - m_radius, base_y - m_radius, m_radius * 2, m_radius * 2), (float) (90 - m_startAngle), -m_angle, DArcMode.NONE);
	}

    //-----------------------------------------------------------------------------------------------------//
	private void drawTick(DortavanGraphics dg, float offset, float interval, float length) {
		// A non-positive interval would leave the tick position standing still or moving away from
		// the range end, and the open loop below would never break. Equal bounds leave no range to
		// spread ticks over.
		if (interval <= 0.0) {
			return;
		} else if (m_minimum == m_maximum) {
			return;
		} else if (m_scaleDirection == SCALE_NONE) {
			return;
		}

		// clip_left and clip_right are the inner and outer radii of each tick. For example, radius
		// 50, length 5 and BOTHSIDE give a segment from 45 to 55; INSIDE gives 45 to 50.
		float clip_left = m_radius;
		float clip_right = m_radius;

		if (m_scaleDirection == SCALE_INSIDE || m_scaleDirection == SCALE_BOTHSIDE) {
			clip_left -= length;
		}
		if (m_scaleDirection == SCALE_BOTHSIDE || m_scaleDirection == SCALE_OUTSIDE) {
			clip_right += length;
		}

		// Keeps a copy of the live transform, then overwrites the live one with identity, so
		// points transformed by hand below are not transformed a second time.
		DTransform cmAffine = new DTransform();
		DTransform nmAffine = dg.getTransform();
		cmAffine.copy(nmAffine);

		nmAffine.copy(new DTransform());

		// The loop has no bound and ends only at a break. Positions before the start of the range
		// are skipped, and the first position past its end stops the loop. With minimum 0, maximum
		// 100, offset 0 and interval 25, the fractions are 0, .25, .5, .75 and 1, giving five
		// ticks; the next one, 1.25, breaks. For a reversed range the fraction falls as i grows,
		// so the checks are mirrored.
		for (int i = 0;; i++) {
			float value = (float) Scaling.scaleValue(offset + i * interval, m_minimum, m_maximum);
			if (m_minimum < m_maximum && value < 0.0) {
				continue;
			} else if (m_minimum > m_maximum && value > 1.0) {
				continue;
			} else if (m_minimum < m_maximum && value > 1.0) {
				break;
			} else if (m_minimum > m_maximum && value < 0.0) {
				break;
			}

			// Converts degrees to radians: the start angle plus the fraction's share of the sweep.
			double rad = (m_startAngle + m_angle * value) * 0.017453292F;
			double ss = Math.sin(rad);
			double cc = Math.cos(rad);

			// Angle 0 points straight up and grows clockwise on screen, where y points down. At 90
			// degrees, sin is 1 and cos is 0, so the tick lies horizontally to the right of
			// base_x.
			double x1 = base_x + clip_left * ss;
			double y1 = base_y - clip_left * cc;
			double x2 = base_x + clip_right * ss;
			double y2 = base_y - clip_right * cc;

			// The live transform is identity here, so the line width is scaled by the saved
			// transform's scale instead.
			int lw = Dortavan.round(lineWidth * cmAffine.getScale());
			dg.setLinePen(lineColor, lw, lineStyle, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);

			// Applies the saved affine matrix to both end points: x' = x*scaleX + y*shearX +
			// translateX and y' = x*shearY + y*scaleY + translateY, each rounded to whole pixels.
			dg.drawLine(new Point(Dortavan.round((x1) * cmAffine.getScaleX() + (y1) * cmAffine.getShearX() + cmAffine.getTranslateX()), Dortavan.round((x1) * cmAffine.getShearY() + (y1) * cmAffine.getScaleY() + cmAffine.getTranslateY())), new Point(Dortavan.round((x2) * cmAffine.getScaleX() + (y2) * cmAffine.getShearX() + cmAffine.getTranslateX()), Dortavan.round((x2) * cmAffine.getShearY() + (y2) * cmAffine.getScaleY() + cmAffine.getTranslateY())));
		}

		// Copies the saved values back into the live transform object, undoing the identity reset
		// made before the loop.
		dg.getTransform().copy(cmAffine);
	}

    //-----------------------------------------------------------------------------------------------------//
	private void drawMainTick(DortavanGraphics dg) {
		// Main ticks take the longer of the two lengths, so they are never shorter than the sub
		// ticks.
		float l = (m_mainTickLength > m_subTickLength) ? m_mainTickLength : m_subTickLength;
		drawTick(dg, m_mainTickOffset, m_mainTickInterval, l);
	}

    //-----------------------------------------------------------------------------------------------------//
	private void drawSubTick(DortavanGraphics dg) {
		// Sub ticks are drawn only when their interval is no larger than the main interval.
		if (m_mainTickInterval < m_subTickInterval) {
			return;
		}

		drawTick(dg, m_subTickOffset, m_subTickInterval, m_subTickLength);
	}

    //-----------------------------------------------------------------------------------------------------//
	public void draw(DortavanGraphics dg) {
		// The axis is drawn first so that the ticks paint over it.
		drawAxis(dg);
		drawMainTick(dg);
		drawSubTick(dg);
	}
}

/*
 * Draws a dial needle as an arrow from the centre of the component's box to a point on a circle of
 * radius m_radius. The angle of that point is the inherited start angle plus the sweep times the
 * normalized value. The constructor defaults to a full 360-degree sweep, radius 15 and a maximum
 * of 100.
 */
package dortavan.beans;

import dortavan.graphics.DArrowStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DortavanGraphics;

public class DMeterIndicator extends DArcIndicator {
  protected float m_maximum;
  protected float m_minimum;
  protected float m_value;
  protected int m_arrowSize;
  protected int m_arrowAngle;
  protected int m_arrowInsideAngle;

  public DMeterIndicator() {
    super();
    setMaximum(100.0f);
    setArrowStyle(DArrowStyle.parseInt(2));
    setArrowSize(10);
    setArrowAngle(90);
    setArrowInsideAngle(-1);
    setAngle(360f);
    setRadius(15);
  }

  public float getMaximum() {
    return m_maximum;
  }

  public void setMaximum(float v) {
    m_maximum = v;
  }

  public float getMinimum() {
    return m_minimum;
  }

  public void setMinimum(float v) {
    m_minimum = v;
  }

  public float getValue() {
    return m_value;
  }

  public void setValue(float v) {
    m_value = v;
  }

  public int getArrowSize() {
    return m_arrowSize;
  }

  public void setArrowSize(int v) {
    m_arrowSize = v;
  }

  public int getArrowAngle() {
    return m_arrowAngle;
  }

  public void setArrowAngle(int v) {
    m_arrowAngle = v;
  }

  public int getArrowInsideAngle() {
    return m_arrowInsideAngle;
  }

  public void setArrowInsideAngle(int v) {
    m_arrowInsideAngle = v;
  }

  /**
	 values should be equal or greater than minRadius
   * @see DArcIndicator
   */
  protected int getMinRadius() {
	// Zero puts no lower bound on the radius for this indicator.
	return 0;
  }

  public void draw(DortavanGraphics g) {
    int hw = Dortavan.round(getWidth() / 2.0);
    int hh = Dortavan.round(getHeight() / 2.0);

    // Calculate the position of arrow (degrees to radians)
    float nVal = Scaling.normalizeValue(m_value, m_minimum, m_maximum);
    // With start 0, sweep 360 and nVal 0.25, tmpAngle is 0 + 360 * 0.25 = 90 degrees.
    float tmpAngle = m_startAngle + m_angle * nVal;
    // Degrees become radians. sin gives x and minus cos gives y, so 0 degrees points up and angles
    // turn clockwise on a y-down screen. At 90 degrees with radius 15 the tip is 15 to the right
    // of getX().
    int arrowX = getX() + Dortavan.round(m_radius * Math.sin(tmpAngle * 0.017453292f));
    int arrowY = getY() - Dortavan.round(m_radius * Math.cos(tmpAngle * 0.017453292f));

    g.setLinePen(lineColor, lineWidth, lineStyle,
		 DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
    // The tip was computed about getX()/getY(), so both ends add half the width and height to put
    // the circle's centre at the box centre.
    g.drawArrowLine(getX() + hw, getY() + hh, arrowX + hw, arrowY + hh,
		    arrowStyle, m_arrowSize,
		    m_arrowAngle, m_arrowInsideAngle);
  }
}

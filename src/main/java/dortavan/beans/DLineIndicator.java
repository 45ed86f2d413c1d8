package dortavan.beans;

import dortavan.graphics.DCapStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public class DLineIndicator extends DComponent {
  private float m_maximum;
  private float m_minimum;
  private float m_value;
  private int m_startX;
  private int m_startY;
  private int m_endX;
  private int m_endY;
  private float m_base;

  private Rectangle ctlRect = new Rectangle();

  /**
   * Constructor of DLineIndicator. The default value of maximum and base value
   * is 100.0 and -32768.0, respectively.
   */
  public DLineIndicator() {
    super();
    setMaximum(100.0f);
    setBase(-32768.0f);
  }

  /**
   * @return maximum-value of sequence
   */
  public float getMaximum() {
    return m_maximum;
  }
  
  /**
   * @return minimum-value of sequence
   */
  public float getMinimum() {
    return m_minimum;
  }
  
  /**
   * @return value of indicator
   */
  public float getValue() {
    return m_value;
  }

  /**
   * @return start X-coordinate of indicator
   */
  public int getStartX() {
    return m_startX;
  }
 
  /**
   * @return start Y-coordinate of indicator
   */
  public int getStartY() {
    return m_startY;
  }

  /**
   * @return end X-coordinate of indicator
   */
  public int getEndX() {
    return m_endX;
  }

  /**
   * @return end Y-coordinate of indicator
   */
  public int getEndY() {
    return m_endY;
  }
  
  /**
   * @return base value of indicator
   */
  public float getBase() {
    return m_base;
  }

  /**
   * Setter of maximum-value
   * @param max maximum-value
   */
  public void setMaximum(float max) {
    m_maximum = max;
  }
  
  /**
   * Setter of minimum-value
   * @param min minimum-value
   */
  public void setMinimum(float min) {
    m_minimum = min;
  }

  /**
   * Setter of value of indicator
   * @param val value of indicator
   */
  public void setValue(float val) {
    m_value = val;
  }

  /**
   * Setter of start X-coordinate of indicator
   * @param startX start X-coordinate of indicator
   */
  public void setStartX(int startX) {
    m_startX = startX;
  }

  /**
   * Setter of start Y-coordinate of indicator
   * @param startY start Y-coordinate of indicator
   */
  public void setStartY(int startY) {
    m_startY = startY;
  }

  /**
   * Setter of end X-coordinate of indicator
   * @param endX end X-coordinate of indicator
   */
  public void setEndX(int endX) {
    m_endX = endX;
  }

  /**
   * Setter of end Y-coordinate of indicator
   * @param endY end Y-coordinate of indicator
   */
  public void setEndY(int endY) {
    m_endY = endY;
  }

  /**
   * Setter of base value of indicator
   * @param base base value of indicator
   */
  public void setBase(float base) {
    m_base = base;
  }

  /**
   * Setter of linewidth
   * @param width linewidth
   */
  public void setLineWidth(int width) {
    lineWidth = width;
  }
   
  private void updateControlBounds() {
    // calculating the inclination
    double dx = Math.abs(m_startX - m_endX);
    double dy = Math.abs(m_startY - m_endY);
    double l = Math.sqrt(dx * dx + dy * dy);
    int magX = 0, magY = 0;
    if (l != 0) {
      magX = (int) Math.ceil((double)(lineWidth / 2) * dy / l);
      magY = (int) Math.ceil((double)(lineWidth / 2) * dx / l);
    }
    ctlRect.x = Math.min(m_startX, m_endX) - magX; 
    ctlRect.y = Math.min(m_startY, m_endY) - magY;
    ctlRect.width = Math.abs(m_startX - m_endX) + 2 * magX;
    ctlRect.height = Math.abs(m_startY - m_endY) + 2 * magY;
  }

  /**
   * @see dortavan.beans.DComponent#updateBounds(DTransform)
   */
  public void updateBounds(DTransform t) {
    // calculating the inclination
    double dx = Math.abs(m_startX - m_endX);
    double dy = Math.abs(m_startY - m_endY);
    double l = Math.sqrt(dx * dx + dy * dy);
    int magX = 0, magY = 0;
    if (l != 0) {
      magX = (int) Math.ceil((double)(lineWidth / 2) * dy / l);
      magY = (int) Math.ceil((double)(lineWidth / 2) * dx / l);
    }
    ctlRect.x = Math.min(m_startX, m_endX) - magX; 
    ctlRect.y = Math.min(m_startY, m_endY) - magY;
    ctlRect.width = Math.abs(m_startX - m_endX) + 2 * magX;
    ctlRect.height = Math.abs(m_startY - m_endY) + 2 * magY;
    Rectangle r = (Rectangle) getOriginalBounds();
    r.setBounds(ctlRect);
    // calculating the rectangle based on transform t.
    super.updateBounds(t);
  }

  private void drawDebugFrame(DortavanGraphics g) {
    // Use actual bounds to draw frame.
    Rectangle r = getOriginalBounds();
    r.x--;
    r.y--;
    r.width += 2;
    r.height += 2;
    g.setLinePen(Color.black, 0, DLineStyle.D_LINE_SOLID,
		 DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
    g.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);
    // draw the rectangle.
    g.drawRect(r);
  }

  /**
   * Draw method of DLineIndicator
   */
  public void draw(DortavanGraphics g) {
    // Normalize.
    float nrm = Scaling.normalizeValue(m_value, m_minimum, m_maximum);
    float nrmBase = Scaling.normalizeValue(m_base, m_minimum, m_maximum);
    int x = m_startX + (int) ((m_endX - m_startX) * nrm);
    int y = m_startY + (int) ((m_endY - m_startY) * nrm);
    int xBase = m_startX + (int) ((m_endX - m_startX) * nrmBase);
    int yBase = m_startY + (int) ((m_endY - m_startY) * nrmBase);
    // Draw the indicator.
    g.setLinePen(lineColor, lineWidth, lineStyle,
		 DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
    g.drawLine(new Point(x, y), new Point(xBase, yBase));
  }
}

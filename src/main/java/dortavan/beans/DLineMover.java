/*
 * Draws a child body component at a point on the straight segment from (startX, startY) to (endX,
 * endY), placed by where value sits between minimum and maximum. updateBounds sets this
 * component's bounds to cover the segment plus the body centred on each end. It does this by
 * moving the body to each end in turn, measuring it, and then putting it back. draw computes the
 * body's target centre and paints the body shifted by the transformed offset from its current
 * anchor.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

public class DLineMover extends DComponent {
  private float maximum = 100.0f;
  private float minimum = 0.0f;
  private float value = 0.0f;
  /**
   * Endpoints start at -1. Until they are set, the polygon and bounds collapse to the single point
   * (-1, -1).
   */
  private int startX = -1, startY = -1;
  private int endX = -1, endY = -1;
  private DComponent body = null;
  private Polygon polygon;
  private Point start;
  private Point end;

  public void updateBounds(DTransform t) {
    Rectangle r = (Rectangle) getOriginalBounds();
    polygon = new Polygon();
    polygon.addPoint(startX, startY);
    start = new Point(startX, startY);
    polygon.addPoint(endX, endY);
    end = new Point(endX, endY);
    r.setBounds(polygon.getBounds());
    if (body != null) {
      // translate the body in order to calculate whole bounding.
      int bodyX = body.getX();
      int bodyY = body.getY();
      // width/2 is integer division, so a body 11 wide with startX 50 is placed at x = 50 - 5 =
      // 45, centring it on the end point.
      body.setX(startX - (int)(body.getOriginalBounds().width/2));
      body.setY(startY - (int)(body.getOriginalBounds().height/2));
      // make transformation based on transform t.
      body.updateBounds(t);
      r.add(body.getOriginalBounds());
      // translate the body in order to calculate whole bounding.
      body.setX(endX - (int)(body.getOriginalBounds().width/2));
      body.setY(endY - (int)(body.getOriginalBounds().height/2));
      // calculating the rectangle based on transform t.
      body.updateBounds(t);
      r.add(body.getOriginalBounds());
      // return to original position.
      body.setX(bodyX);
      body.setY(bodyY);
      body.updateBounds(t);
    }
    // calculating the rectangle based on transform t.
    super.updateBounds(t);
  }

  public void setMaximum(float val) {
    maximum = val;
  }

  public float getMaximum() {
    return(maximum);
  }

  public void setMinimum(float val) {
    minimum = val;
  }

  public float getMinimum() {
    return(minimum);
  }

  public void setValue(float val) {
    value = val;
  }

  public float getValue() {
    return(value);
  }

  public void setStartX(int v) {
    startX = v;
  }

  public int getStartX() {
    return(startX);
  }

  public void setStartY(int v) {
    startY = v;
  }

  public int getStartY() {
    return(startY);
  }

  public void setEndX(int v) {
    endX = v;
  }

  public int getEndX() {
    return(endX);
  }

  public void setEndY(int v) {
    endY = v;
  }

  public int getEndY() {
    return(endY);
  }

  public void setBody(DComponent comp) {
    body = comp;
  }

  public DComponent getBody() {
    return(body);
  }

  public void draw(DortavanGraphics g) {
    float nrmValue;
    float x1, y1, x2, y2;
    int bodyAnchorX, bodyAnchorY;
    int bodyWidth, bodyHeight;
    int dx, dy;
    Graphics gr;

    // An empty range forces value to minimum before it is scaled.
    if (minimum == maximum) value = minimum;
    // Normalize the value.
    nrmValue = Scaling.normalizeValue(value, minimum, maximum);

    // Calculate the position of the body on the line.
    x1 = startX + (endX - startX) * nrmValue;
    // Linear interpolation along the segment: start (0,0), end (100,40) and nrmValue 0.25 give
    // (25,10).
    y1 = startY + (endY - startY) * nrmValue;

    // Center the body widget on this point.
    if (body != null) {
      Rectangle rect = body.getOriginalBounds();
      bodyAnchorX = rect.x;
      bodyAnchorY = rect.y;
      bodyWidth = rect.width;
      bodyHeight = rect.height;
      // bodyWidth / 2 is integer division before the float subtraction, so a width of 11 subtracts
      // 5.
      x2 = x1 - bodyWidth / 2;
      y2 = y1 - bodyHeight / 2;

      // The current anchor and the target corner go through the transform together, so dx and dy
      // are a device-space offset to move the body as it is already laid out.
      int[] xpos = new int[2];
      int[] ypos = new int[2];
      xpos[0] = bodyAnchorX;
      ypos[0] = bodyAnchorY;
      xpos[1] = Dortavan.round(x2);
      ypos[1] = Dortavan.round(y2);
      g.getTransform().transformPoints(xpos, ypos, 2);
      dx = xpos[1] - xpos[0];
      dy = ypos[1] - ypos[0];
      gr = g.getGraphics();
      gr.translate(dx, dy);
      body.paint(g);
      // The translation is undone so later drawing on the shared Graphics is not shifted.
      gr.translate(-dx, -dy);
    }
  }
}

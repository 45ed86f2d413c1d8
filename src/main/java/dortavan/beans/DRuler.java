/*
 * Keeps a straight separator line positioned across a layouter area. setLayouterSize turns the
 * stored position, margins and orientation into line endpoints and takes the foreground color when
 * it is defined. draw skips zero-width, negative-style or hidden rulers.
 */
package dortavan.beans;

import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;

/**
 * This class represents special lines that have a position and define
 * the separator among different areas.
 */
public class DRuler extends DLine {

  private int position;
  private int separatorStyle;
  private int layouterWidth;
  private int layouterHeight;


  public DRuler() {
    lineCapStyle = DCapStyle.D_CAP_NOT_LAST;
    // Setting the width through the override also sets the line width to 2.
    setWidth(2);
  }

  public void setWidth(int width) {
    super.setWidth(width);
    setLineWidth(width);
  }

  public void setPosition(int position) { this.position = position; }
  public int getPosition() { return position; }

  public void setSeparatorStyle(int separatorStyle) { 
    this.separatorStyle = separatorStyle; 
  }
  public int getSeparatorStyle() { return separatorStyle; }

  public void setLayouterSize(int width, int height) {
    this.layouterWidth = width;
    this.layouterHeight = height;
    // For BOTTOM the line is horizontal at y = position between the side margins; for example,
    // width 400, margin 10 and position 50 give 10,50 to 390,50. For LEFT it is vertical at x =
    // position. Other orientations keep the existing endpoints, and position must already be set
    // for this call to use it.
    if (orientation == DOrientation.BOTTOM) {
      setX0(marginWidth);
      setX1(layouterWidth - marginWidth);
      setY0(position);
      setY1(position);
    } else if (orientation == DOrientation.LEFT) {
      setX0(position);
      setX1(position);
      setY0(marginHeight);
      setY1(layouterHeight - marginHeight);
    }
    if (!DColor.isUndef(getForeground())) {
      lineColor = getForeground();
    }
  }

  /*****************************************************************
   * GRAPHICS
   *****************************************************************/
  
  public void draw(DortavanGraphics g) {
    if (lineWidth == 0 || lineStyle.getStyle() < 0) return;
    if (!isVisible()) return;
    super.draw(g);
  }
}

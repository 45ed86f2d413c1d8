/*
 * Draws the text mark produced by DMark.parseInt(value), centred on the component's x/y. base_x
 * and base_y follow setX and setY. updateBounds and draw both centre the string from font metrics
 * scaled back by the transform scale.
 */
package dortavan.beans;

import dortavan.graphics.DFont;
import dortavan.graphics.DMark;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

public class DMarker extends DComponent {
  protected int base_x, base_y;

  private String marker;
  private int value;
  private Point origin;

  public DMarker() {
    super();
    // Calling setValue here fills marker before any measuring, so stringWidth never sees an unset
    // marker.
    setValue(0);
  }

  public void setX(int x) {
    super.setX(x);
    base_x = getX();
  }

  public void setY(int y) {
    super.setY(y);
    base_y = getY();
  }

  public void updateBounds(DTransform t) {
    Rectangle r = (Rectangle) getOriginalBounds();
    FontMetrics fm = getFontMetrics(DFont.getFont(t, getFont()));
    float scale = t.getScale();
    // Pixel sizes are divided by the scale to get model units. A 40-pixel string at scale 2 is 20
    // wide, so the left edge is base_x - 10.
    float strlen = fm.stringWidth(marker) / scale;
    float height = fm.getHeight() / scale;
    r.setBounds(base_x - (int)(strlen / 2f), base_y - (int)(height / 2f),
		(int)strlen, (int)height);
    super.updateBounds(t);
  }

  public void setValue(int val) {
    value = val;
    marker = DMark.parseInt(val);
  }

  public int getValue() {
    return value;
  }

  public void draw(DortavanGraphics g) {
    float scale = g.getTransform().getScale();
    g.setTextPen(getFont(), getForeground(), getBackground(), true,
		 orientation);
    FontMetrics fm = getFontMetrics(g.getFont());
    int sx = base_x - (int) (fm.stringWidth(marker) / (2f * scale));
    // Half the ascent below base_y is the baseline, which puts the glyphs roughly half above and
    // half below the centre.
    int sy = (int) (base_y + fm.getAscent() / (2f * scale));
    g.drawString(sx, sy, marker);
  }
}

/*
 * Draws a check button as a circular marker at the left of its bounds, followed by its label. The
 * marker sits in a square as tall as the component, and the label gets the rest of the width.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;

public
class DCheckButton extends DToggleButton {

    private Rectangle rectCheck;
    private Rectangle rectText;

    public
    DCheckButton()
    {
	super();

	rectCheck = new Rectangle();
	rectText = new Rectangle();

	setMarkerSize(10);
	setAlignment(DAlignment.LEFT);
    }

    /**
     * Width and height are set together, so the marker is always circular.
     */
    public  void setMarkerSize(int size) { rectCheck.width = rectCheck.height = size; }

    public void draw(DortavanGraphics g) {
	Rectangle rect = getOriginalBounds();

	Color fillColor = doGetFillForeground();
	Color textColor = doGetTextForeground();

	// Both offsets use the component height, which centers the marker in the left square. For
	// example, height 20 with marker 10 places it 5 pixels in from the left and the top.
	rectCheck.x = rect.x + ((rect.height - rectCheck.width)/2);
	rectCheck.y = rect.y + ((rect.height - rectCheck.width)/2);

	rectText.setBounds(rect);
	rectText.x += rect.height;
	rectText.width -= rect.height;

	g.setFillPen(fillColor, fillStyle, fillBackground);
	g.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null, null);
	g.drawEllipse(rectCheck);

	// A transparent text color skips only the label, and the marker has already been drawn.
	if (DColor.isTransparent(textColor)) return;

	g.setTextPen(getFont(), textColor, fillColor, true, orientation);

	if (alignment == null)
	    g.drawHText(rectText, getLabel(), position);
	else
	    g.drawHText(rectText, getLabel(), alignment, null);
    }

}

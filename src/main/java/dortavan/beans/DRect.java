/*
 * Draws a filled rectangle over the component's original bounds, using its line and fill settings
 * and an adjustable corner roundness.
 */
package dortavan.beans;

import dortavan.graphics.DortavanGraphics;

public class DRect extends DComponent {

    private int cornerRoundness;

    public void setCornerRoundness(int roundness) {
	this.cornerRoundness = roundness;
    }

    public int getCornerRoundness() {
	return cornerRoundness;
    }

    /*****************************************************************
     * GRAPHICS
     *****************************************************************/

    public void draw(DortavanGraphics g) {
	// Both pens are set before the fill, so the rectangle uses this component's current styles.
	g.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
	g.setFillPen(fillColor, fillStyle, fillBackground);
	g.fillRect(getOriginalBounds(), cornerRoundness);
    }

}

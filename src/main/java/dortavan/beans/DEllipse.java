/*
 * Draws an ellipse inside the component's original bounds after loading the line pen and fill pen
 * from the inherited style fields.
 */
package dortavan.beans;

import dortavan.graphics.DortavanGraphics;

public class DEllipse extends DComponent {
    public void draw(DortavanGraphics g) {
        g.setLinePen(lineColor, lineWidth, lineStyle,
                lineCapStyle, jointStyle);
        g.setFillPen(fillColor, fillStyle, fillBackground);
        g.drawEllipse(getOriginalBounds());
    }
}

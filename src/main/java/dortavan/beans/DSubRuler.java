/*
 * A line used as a ruler mark that is 2 wide by default. Its line width and line colour follow the
 * component width and foreground whenever those are set.
 */
package dortavan.beans;

import dortavan.graphics.DCapStyle;

import java.awt.Color;

public class DSubRuler extends DLine {

    public DSubRuler() {
        lineCapStyle = DCapStyle.D_CAP_NOT_LAST;
        // This calls the override below, so the line width is also set to 2.
        setWidth(2);
    }

    public void setWidth(int width) {
        super.setWidth(width);
        setLineWidth(width);
    }
    
    public void setForeground(Color color) {
        super.setForeground(color);
        setLineColor(color);
    }
}

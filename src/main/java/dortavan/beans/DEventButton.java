/*
 * Toggle button that paints a filled, bordered rectangle and then a row of text labels at given
 * horizontal pixel positions. The positions and values arrays are set separately and read in
 * parallel. An optional fixed first value is drawn so that it ends at the current position. The
 * select and deselect methods switch the label, fill colour, selected flag and boolean value
 * together, and do nothing when the state already matches.
 */
package dortavan.beans;

import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;
import dortavan.net.client.HGDataTimeDesc;

import java.awt.Color;

public class DEventButton extends DToggleButton {
    private int[] positions;
    private String[] values;
    private String fixedFirstValue;
    private HGDataTimeDesc dataTimeDesc;
    public boolean isVariant() {
        return true;
    }
    public void setPositions(int[] positions) {
        this.positions = positions;
    }
    public int[] getPositions() {
        return positions;
    }
    /**
     * Writes the inherited position field directly instead of going through a setter; draw uses
     * that value to right-align the fixed first value.
     */
    public void setPositionNoRedraw(int position) {
        this.position = position;
    }
    public void setValues(String[] values) {
        this.values = values;
    }
    public void setFixedFirstValue(String fixedFirstValue) {
        this.fixedFirstValue = fixedFirstValue;
    }
    public String getFixedFirstValue() {
        return this.fixedFirstValue;
    }
    public void setHGDataTimeDesc(HGDataTimeDesc dataTimeDesc) {
        this.dataTimeDesc = dataTimeDesc;
    }
    public HGDataTimeDesc getHGDataTimeDesc() {
        return dataTimeDesc;
    }
    public void selectNoRedraw() {
        if (!isSelected()) {
            setLabel(getTrueString());
            setFillColor(getTrueColor());
            setSelected(true);
            setBooleanValue(true);
        }
    }
    public void deselectNoRedraw() {
        if (isSelected()) {
            setLabel(getFalseString());
            setFillColor(getFalseColor());
            setSelected(false);
            setBooleanValue(false);
        }
    }
    public void draw(DortavanGraphics g) {
        Color fillForeground = doGetFillForeground();
        g.setFillPen(fillForeground, DFillStyle.GRADATION_SOLID, fillForeground);
        g.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID,
                 null, null);
        g.drawBorderedRect(getOriginalBounds(), doGetBorderStyle(), borderWidth, true);
        // If either array is missing, only the frame is painted and all text is skipped, including
        // the fixed first value.
        if (positions == null || values == null) return;
        if (fixedFirstValue != null) {
          // the fixed value is right-aligned so that it ends at the current position
          g.setTextPen(getFont(), Color.black, getBackground(), 
                      true, orientation);
          // The x offset is the position minus the string width from the graphics' current font
          // metrics; for example, position 100 with a 40-pixel string starts the text at 60.
          g.drawHText(getInnerBounds(), fixedFirstValue, 
                    position - g.getGraphics().getFontMetrics().stringWidth(fixedFirstValue));
        }

        // Walks only as far as the shorter array, so extra entries in either one are ignored; for
        // example, 3 positions and 5 values draw values 2, 1 and 0, in that order.
        for (int i = Math.min(positions.length, values.length) - 1; i >= 0; i--) {
          g.setTextPen(getFont(), getForeground(), 
                       getBackground(), true, orientation);
          g.drawHText(getInnerBounds(), values[i], positions[i]);
        }
    }
}

/*
 * A string button that paints a text box: a filled, bordered rectangle first, then the label text
 * drawn over it with a settable extra gap between lines.
 */
package dortavan.beans;

import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;

/** 簡単版の TextBox となる Button。 */
public class DTextBoxButton
    extends DStringButton {

    /** 行間スペース。 */
    private int lineSpace;
    public DTextBoxButton() {
        this(""); //$NON-NLS-1$
    }
    /** @param s {@inheritDoc} */
    public DTextBoxButton(String s) {
        super(s);
        // The line gap starts at zero, so drawing adds no extra space until setLineSpace is
        // called.
        setLineSpace(0);
    }
    /** 行間スペースを設定する。
        @param space 行間スペース（dot）
    */
    public void setLineSpace(int space) {
        lineSpace = space;
    }
    /** 行間スペースを得る。
        @return lineSpace 行間スペース（dot）
    */
    public int getLineSpace() {
        return lineSpace;
    }
    /** {@inheritDoc} */
    public void draw(DortavanGraphics g) {
	Color fill = doGetFillForeground();
	Color text = doGetTextForeground();
	g.setFillPen(fill, getFillStyle(), fillBackground);
        g.setLinePen(borderColor, borderWidth,DLineStyle.D_LINE_SOLID, null, null);
	// The rectangle is skipped only when both the fill and the border colour are transparent;
	// either one alone is enough to draw it.
	if (! DColor.isTransparent(fill) ||
	    ! DColor.isTransparent(borderColor)) {
            g.drawBorderedRect(getOriginalBounds(), doGetBorderStyle(),
                borderWidth, true);
	}
	// Transparent text ends drawing early, so the box still shows without a label.
	if (DColor.isTransparent(text)) {
	    return;
	}
        g.setTextPen(getFont(), text, fill, true, orientation);
        // lineSpace goes in as the last argument, giving the gap in dots between wrapped lines.
        g.drawHText(getInnerBounds(), getLabel(), alignment, null, 0,lineSpace);

    }
}

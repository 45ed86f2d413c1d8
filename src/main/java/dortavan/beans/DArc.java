/*
 * Arc shape component whose start and extent angles are stored after conversion by Bridge. It is
 * drawn with its arc mode inside the component's original bounds, using the component's line and
 * fill pens.
 */
package dortavan.beans;

import dortavan.bridge.Bridge;
import dortavan.bridge.DortavanIllegalArgumentException;
import dortavan.graphics.DArcMode;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;

/** start angle is according to visible Dortavan polarity...
  * counter clockwise (anti clockwise) rotation.
  */
public class DArc extends DComponent {
    /**
     * Both fields hold values already converted by Bridge, so the getters return the converted
     * angle, not the one passed in.
     */
    private float fanAngle1, fanAngle2 = 360f;
    private DArcMode arcMode;

    public DArc() {
	// Defaults to the arc mode from makeArcMode(-1) and a full circle starting at 0, both passed
	// through the converting setters.
	setArcMode(DArcMode.makeArcMode(-1));
	setFanAngle1(0.0f);
	setFanAngle2(360f);
    }

    public void setArcMode(DArcMode m) { arcMode = m; }
    public DArcMode getArcMode() { return arcMode; }
    public void setFanAngle1(float fa) { fanAngle1 = Bridge.getDStartAngle(fa); }
    public float getFanAngle1() { return fanAngle1; }
    /**
     * Parses the text with Float.valueOf; text that cannot be parsed, such as "abc", becomes a
     * DortavanIllegalArgumentException carrying that text.
     */
    public void setFanAngle1(String fa) throws DortavanIllegalArgumentException {
        try {
	        setFanAngle1( Float.valueOf(fa).floatValue() );
        } catch (NumberFormatException nfe) {
            throw new DortavanIllegalArgumentException(null, fa);
        }
    }

    public void setFanAngle2(float fa) { fanAngle2 = Bridge.getDArcAngle(fa); }
    public float getFanAngle2() { return fanAngle2; }
    /**
     * Uses the same parsing and error mapping as setFanAngle1(String).
     */
    public void setFanAngle2(String fa) throws DortavanIllegalArgumentException {
        try {
	        setFanAngle2( Float.valueOf(fa).floatValue() );
        } catch (NumberFormatException nfe) {
            throw new DortavanIllegalArgumentException(null, fa);
        }
    }
    public void draw(DortavanGraphics g1) {
	g1.setLinePen(lineColor, lineWidth, lineStyle,
		      lineCapStyle, jointStyle);
	g1.setFillPen(fillColor, fillStyle, fillBackground);

	Rectangle o_rect = getOriginalBounds();
	// A copy is passed, so any change drawArc makes to its rectangle leaves the component's bounds
	// untouched.
	Rectangle ar = new Rectangle(o_rect.x, o_rect.y, o_rect.width, o_rect.height);
	g1.drawArc(ar, fanAngle1, fanAngle2,
		   arcMode);
    }
}

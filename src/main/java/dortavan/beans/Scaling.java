package dortavan.beans;

import dortavan.graphics.DOrientation;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * Stateless helpers that map values into the unit range and onto pixel positions.
 */
public class Scaling {

    /**
     * Scales the specified value from the specified range to the range [0,1]. <br>
     * If the specified low and high are equal, this returns
     * <tt>+Infinity</tt> if the value is larger than low;
     * <tt>-Infinity</tt> otherwise.<br>
     * As to generated values, the following expression is effective:
     * <code><br>
     * (outputValueHigh - outputValueLow) / (inputValueHigh - inputValueLow)
     * = (outputValue - outputValueLow) / (inputValue - inputValueLow).<br>
     * </code>
     * 
     */
    public static float scaleValue(float inputValue, float inputValueLow,
				   float inputValueHigh) {
	// Equal bounds would divide by zero, so a signed infinity is returned instead. A value equal
	// to low gives -Infinity.
	if (inputValueLow == inputValueHigh) {
	    return (inputValue > inputValueLow) ? Float.POSITIVE_INFINITY
	     : Float.NEGATIVE_INFINITY;
	}
	// The result is not clamped. For example, 150 in [0,100] gives 1.5.
	return ((inputValue - inputValueLow) 
	 / (inputValueHigh - inputValueLow));
    }

    /**
     * The non-representable value is the nearest value within the normalized
     * range[0,1].
     */
    public static float normalizeValue(float value, float valueLow,
				       float valueHigh) {
	final float scaled = scaleValue(value, valueLow, valueHigh);
	// Infinities from equal bounds clamp to 1 or 0. NaN fails both tests and is returned
	// unchanged.
	if (scaled > 1.0) {
	    return 1.0f;
	} else if (scaled < 0.0) {
	    return 0.0f;
	}
	return scaled;
    }

    /**
     * Normalizes the specified angle to a value of at least 0 degrees and
     * less than 360 degrees.
     */
    public static float normalizeAngle(float degree) {
	// -30 gives -30 - (-1 * 360) = 330, and 725 gives 5.
	return (float) (degree - (Math.floor(degree / 360.0)) * 360.0);
    }

    /**
     * Returns the display position of the given source value.<br>
     * This method is used for getting the absolute pixel position of the
     * given source value. An orientation specified by the position is
     * described by the following POSITION constants defined in
     * DOrientation.<br>
     * <br>
     * <table>
     * <tbody>
     * <tr>
     * <td> DOrientation.BOTTOM</td>
     * <td> =</td>
     * <td></td>
     * <td>position.getX()+sourceValue*pixelWidth</td>
     * <td>positive +x axis</td>
     * </tr>
     * <tr>
     * <td> DOrientation.LEFT</td>
     * <td> =</td>
     * <td></td>
     * <td>position.getX()+(1.0-sourceValue)*pixelWidth</td>
     * <td>negative +x axis</td>
     * </tr>
     * <tr>
     * <td> DOrientation.RIGHT</td>
     * <td> =</td>
     * <td></td>
     * <td>position.getY()+sourceValue*pixelHeight</td>
     * <td>positive +y axis</td>
     * </tr>
     * <tr>
     * <td> DOrientation.TOP </td>
     * <td> =</td>
     * <td></td>
     * <td>position.getY()+(1.0-sourceValue)*pixelHeight</td>
     * <td>negative +y axis</td>
     * </tr>
     * </tbody>
     * </table>
     */
    public static Point getDisplayPos(float sourceValue, float normalizedSourceValue,
	   	         Rectangle area, DOrientation orientation) {
			// x0,y0 is the axis origin, dx,dy is the direction sourceValue moves along, and
			// ofx,ofy is the direction normalizedSourceValue moves across.
			int x0, y0, dx, dy, ofx, ofy;
			if (orientation == DOrientation.BOTTOM) { // Positive +x axis
							x0 = area.x;	y0 = area.y;	//左上隅をとる
							dx = area.width; dy = 0;		//x軸方向を正にとるとき，幅を注ぐ
							ofx = 0; ofy = area.height;     //下にofy分だけ動く。
			} else if (orientation == DOrientation.LEFT) { // Negative +x axis
							x0 = area.x + area.width;	y0 = area.y;
							dx = 0; dy = area.height;
							ofx = -area.width; ofy = 0;
			} else if (orientation == DOrientation.RIGHT) { // Positive +y axis
							x0 = area.x;	y0 = area.y;
							dx = 0; dy = area.height;
							ofx = area.width; ofy = 0;
			} else { // Negative +y axis
							x0 = area.x;	y0 = area.y + area.height;
							dx = area.width; dy = 0;
							ofx = 0; ofy = -area.height;
			}
		// For BOTTOM with area (10,20,100,50), sourceValue 0.5 and normalizedSourceValue 1, this
		// gives 10+50 and 20+50, which is (60,70).
		return new Point(x0 + Dortavan.round((dx * sourceValue) + (ofx * normalizedSourceValue)),
					y0 + Dortavan.round((dy * sourceValue) + (ofy * normalizedSourceValue)));
	}
}

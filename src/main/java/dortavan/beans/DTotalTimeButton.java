/*
 * A string button that shows a value in seconds as a minutes:seconds label. setValue and setZero
 * store state and discard the label, and makeLabel builds the text from val, status and the
 * zero-padding flag.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.NumberDigitizer;

/** 合計時間を「分:秒」形式で表示するボタン。 */
public class DTotalTimeButton
    extends DStringButton {

    private static final char colon = ':';
    private static final char star = '*';
    private boolean zero;
    
    public DTotalTimeButton() {
	setStatusSensitive(true);
	sign = false;
	length = 8;
	zero = false;

	// 初期値
	setValue(new Float(0f));
    }
    public void setZero(boolean zero) {
	this.zero = zero;
	discardLabel();
    }
    public boolean isZero() {
	return zero;
    }
        
    /** This method cannot throw null pointer exception, classCastException, or NumberFormatException.
     */
    public void setValue(Object n) {
	try {
	    if (n instanceof Number) {
		float v = ((Number) n).floatValue();
		// Positive values round up from .9: 59.95 becomes 60, but 59.5 becomes 59. Values below -1
		// truncate toward zero, e.g. -2.7 becomes -2, and anything from -1 up to 0 becomes -1, so
		// negatives always show as stars.
		val = (v >= 0) ? (int) (v + 0.1f/* rounding in addition */)
		    : (v < -1) ? (int) v
		    : -1;
	    } else if (n instanceof String) {
		// Strings skip the negative handling, and a bad string throws before discardLabel, so the
		// old label stays.
		val = (int) (Float.valueOf((String) n).floatValue() + 0.1f);
	    } else if (n instanceof Boolean) { // false and true is OFF and ON, respectively.
		val = (((Boolean) n).booleanValue()) ? 1 : 0;
	    }
	    // Dropping the cached label makes the next display rebuild it from the new val.
	    discardLabel();
	} catch (NumberFormatException e) {
	    if (Debug.reflect) {
		DMsg.warn(true, e + "at DTotalTimeButton.setValue(" + n + ")");
	    }
	}
    }
    
    private int val = 0;
    
    protected String makeLabel() {
        char[] charValue = new char[5];
            // Status 3 fills every position with '#', whatever val is.
            if (status == 3) {
        for (int i = charValue.length - 1; i >= 0; i--) {
            charValue[i] = '#';
        }
    } else if (0 <= val && val < 100 * 60) { // 100分未満のみ表示できる
	int fch = zero ? '0' : ' ';
	NumberDigitizer.getIntChars(2, '-', '.', (char) fch, val / 60, charValue, 0);
	NumberDigitizer.getIntChars(2, '-', '.', (char) fch, val % 60, charValue, 3);
    } else {
        for (int i = charValue.length - 1; i >= 0; i--) {
            charValue[i] = star;
        }
    }
    // Position 2 is overwritten with the colon in every branch, including the '#' and star fills.
    charValue[2] = colon;
    return new String(new StringBuffer(frontString).append(charValue).append(afterString));
    }
}

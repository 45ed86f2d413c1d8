/*
 * Holds a double value for a read-only numeric button and renders it as fixed-point text with a
 * configurable field width and number of fractional digits. The double is the primary state. The
 * boxed value is a lazily rebuilt cache that setDoubleValue and setFloatValue clear, and each
 * change to the value, length or subLength discards the cached label so that makeLabel rebuilds
 * it.
 */
package dortavan.beans;

import dortavan.util.NumberDigitizer;

/**
 * This class represents a Real Number Button which is used to
 * build a noneditable real field.
 * @see DRealField
 * @see DStringButton
 */

public class DRealButton extends DStringButton {

    // null value
    protected static final Double NULL_VALUE = new Double(0);

    protected int subLength;
    protected static final char DECIMAL_SEP = '.';
    protected static final char LPADDING_CHAR = ' ';

    private double doubleValue;

    /**
     * Defaults give eight characters with three fractional digits.
     */
    public DRealButton() {
	setStatusSensitive(true);
	length = 8;
	subLength = 3;
    }

    public void setLength(int length) {
	super.setLength(length);
	if (length >= 0) {
	    discardLabel();
	}
    }

    /**
     * A null or uncoercible argument yields zero. The boxed value set here is cleared again by
     * setDoubleValue, so getValue rebuilds it from the double.
     */
    public void setValue(Object obj) {
	Number tmpval = NULL_VALUE;
	value = tmpval;
	if (obj != null) {
	    try {
		tmpval = (Number)Dortavan.coerce(obj, Double.class);
		value = tmpval;
	    } catch (IllegalArgumentException e) { }
	}
	setDoubleValue(tmpval.doubleValue());
    }

    public Object getValue() {
	if (value == null) {
	    value = new Double(doubleValue);
	}
	return value;
    }

    /**
     * Negative counts are ignored, leaving the previous subLength and label in place.
     */
    public void setSubLength(int subLength) {
	if (subLength >= 0) {
	    this.subLength = subLength;
	    discardLabel();
	}
    }

    public int getSubLength() {
	return subLength;
    }

    /**
     * The buffer holds a sign slot only for negatives, the integer digits as measured by
     * NumberDigitizer.decimalwidth, one separator and subLength fractional digits, so the text is
     * sized to the value rather than to length.
     */
    public String getStringValue() {
	char[] tmpchars =
	    new char[(doubleValue < 0.0 ? 1 : 0) +
		     NumberDigitizer.decimalwidth((long)Math.abs((long)
								 doubleValue)) +
		     1 + subLength];
	NumberDigitizer.getDoubleChars(tmpchars.length, subLength,
				       '-',
				       DECIMAL_SEP, '\0', doubleValue,
				       tmpchars, 0);
	return new String(tmpchars);
    }

    /**
     * Sets the value of this component to the parameter.
     */
    public void setFloatValue(float value) {
	this.doubleValue = value;
	this.value = null;
	discardLabel();
    }

    public float getFloatValue() {
	return (float)doubleValue;
    }

    /**
     * Sets the value of this component to the parameter.
     */
    public void setDoubleValue(double value) {
	this.doubleValue = value;
	this.value = null;
	discardLabel();
    }

    public double getDoubleValue() {
	return doubleValue;
    }

    protected String makeLabel() {
	// One extra column holds the separator when there are fractional digits, and the precision is
	// capped at two less than that width. Example: length 8 and subLength 3 give a 9-column body
	// with precision 3.
	int labWidth = (subLength > 0 ? length + 1 : length);
        int prec = Math.min(subLength, labWidth-2);
	int bodyStart = frontString.length();
	int bodyEnd = bodyStart + labWidth;
	int allLength = bodyEnd + afterString.length();
	char[] tmpbuf = new char[allLength];
	frontString.getChars(0, bodyStart, tmpbuf, 0);
	afterString.getChars(0, afterString.length(), tmpbuf, bodyEnd);
	// For status 3 the body is masked. In the 9-column example with an empty front string, '#'
	// fills columns 0 to 8 and the separator lands at 9 - 3 - 1 = 5, giving #####.###.
	if (status == 3) {
	    for (int i = bodyStart; i < bodyEnd; i++) {
		tmpbuf[i] = '#';
	    }
	    if (prec > 0) {
		tmpbuf[bodyEnd - prec - 1] = DECIMAL_SEP;
	    }
	    return new String(tmpbuf);
	}

	// with a sign, the plus and minus chars are packed into one int
	NumberDigitizer.getDoubleChars(labWidth, prec,
				       (isSign() ? (('+' << 16) | '-') : '-'),
				       DECIMAL_SEP, LPADDING_CHAR,
				       doubleValue, tmpbuf, bodyStart);
	return new String(tmpbuf);
    }

    protected String paramString() {
	// The precision appears in the parameter string only when fractional digits are shown.
	if (subLength > 0) {
	    StringBuffer param = new StringBuffer();
	    param.append(super.paramString());
	    param.append(",prec=").append(subLength);
	    return new String(param);
	} else {
	    return super.paramString();
	}
    }

}

/*
 * Shows an int as a fixed-width button label. The int lives in intValue, and the boxed value
 * object is cleared on each change and rebuilt by getValue. Each setter that changes the number,
 * width or separator mode discards the label, so makeLabel composes it again from frontString, a
 * number field of length chars and afterString.
 */
package dortavan.beans;

import dortavan.util.NumberDigitizer;

public class DIntButton extends DStringButton
{
    // Whether thousands separators are shown in the label.
    private boolean comma;
    /**
     * Used by setValue when the argument is null or cannot be coerced, which gives an int of 0.
     */
    protected static final Integer NULL_VALUE = new Integer(0);
    protected static final char THOUSANDS_SEP = ',';
    protected static final char LPADDING_CHAR = ' ';
    private int intValue;

    public DIntButton ()
    {
        setStatusSensitive(true);
        length = 8;
    }

    public void setLength (int length)
    {
        super.setLength(length);
        // A negative length leaves the current label in place.
        if (length >= 0) {
            discardLabel();
        }
    }

    public void setValue (Object obj)
    {
        Number number = NULL_VALUE;
        value = number;
        // If coerce throws IllegalArgumentException, number stays NULL_VALUE and the int becomes
        // 0.
        if (obj != null) {
            try {
                number = (Number)Dortavan.coerce(obj, Integer.class);
                value = number;
            } catch (IllegalArgumentException e) {
            }
        }
        setIntValue(number.intValue());
    }

    public Object getValue ()
    {
        // setIntValue clears value, so a fresh Integer is built from intValue here; after
        // setIntValue(42) this returns 42.
        if (value == null) {
            value = new Integer(intValue);
        }
        return value;
    }

    public void setComma (boolean comma)
    {
        this.comma = comma;
        discardLabel();
    }

    public boolean isComma ()
    {
        return comma;
    }

    public String getStringValue ()
    {
        // One slot for a minus sign when the value is negative, plus NumberDigitizer.decimalwidth
        // of the magnitude; the padding char passed below is NUL.
        char[] intChars = new char[(intValue < 0 ? 1 : 0)
                                   + NumberDigitizer.decimalwidth(
                                                     Math.abs(intValue))];
        // 45 is '-', 46 is '.'
        NumberDigitizer.getIntChars(intChars.length,
                                    NumberDigitizer.DEFAULT_SIGNS,
                                    NumberDigitizer.DEFAULT_SEPS,
                                    '\0', intValue,
                                    intChars, 0);
        return new String(intChars);
    }

    public void setIntValue (int value)
    {
        intValue = value;
        this.value = null;
        discardLabel();
    }

    public int getIntValue ()
    {
        return intValue;
    }

    protected String makeLabel ()
    {
        int frontLength = frontString.length();
        int textLength = frontLength + length;
        int afterLength = afterString.length();
        // The layout is frontString, then length chars for the number, then afterString; with an
        // empty front and length 7, the number takes indices 0 to 6.
        char[] labelChars = new char[textLength + afterLength];

        frontString.getChars(0, frontLength, labelChars, 0);
        afterString.getChars(0, afterLength, labelChars, textLength);

        if (status == 3) {
            for (int ix = frontLength; ix < textLength; ix++) {
                labelChars[ix] = '#';
            }
            if (comma) {
                // Steps back from the right end in groups of four, so length 7 with an empty front
                // sets only ix 3, giving ###,###.
                for (int ix = textLength - 4; ix >= frontLength; ix -= 4) {
                    labelChars[ix] = THOUSANDS_SEP;
                }
            }
        } else {
            // Packed character pairs: '+' / '-' and ',' / '.'
            int signChar = isSign() ?
                    2818093 : NumberDigitizer.DEFAULT_SIGNS;
            int decimalPoint = comma ?
                    2883630 : NumberDigitizer.DEFAULT_SEPS;
            NumberDigitizer.getIntChars(length,
                                        signChar, decimalPoint,
                                        LPADDING_CHAR, intValue,
                                        labelChars, frontLength);
        }
        return new String(labelChars);
    }
}

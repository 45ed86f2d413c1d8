package dortavan.beans;

import java.util.Calendar;

/** Integer field that holds one date or time field value and rejects values out of range. */
public class DTimeField
    extends DIntField {

    /** Identifies the four-digit year from 1970. */
    public static final int YEAR = Calendar.YEAR;
    /** Identifies the number of the month range 1 to 12. */
    public static final int MONTH = Calendar.MONTH;
    /** Identifies the day of the month in the range 1 to 31. */
    public static final int DATE = Calendar.DATE;
    /** Identifies the hour in the range 0 to 23. */
    public static final int HOUR_OF_DAY = Calendar.HOUR_OF_DAY;
    /** Identifies the minute in the range 0 to 59. */
    public static final int MINUTE = Calendar.MINUTE;
    /** Identifies the second in the range 0 to 59. */
    public static final int SECOND = Calendar.SECOND;
    /** Identifies the millisecond in the range 0 to 999. */
    public static final int MILLISECOND = Calendar.MILLISECOND;

    /** Is the field year or date? */
    private int ftype = YEAR;

    /**
     * When true, a year later than the current calendar year is rejected.
     */
    private boolean checkUpperYear = true;

    /** Same as DATE. */
    public static final int DAY = DATE;
    /** Same as HOUR_OF_DAY. */
    public static final int HOUR = HOUR_OF_DAY;

    /** 初期値は現在の年にセットする。 */
    public DTimeField() {
        // Passes the check because ftype starts as YEAR and the current year always lies between
        // 1970 and itself.
        setIntValue(Calendar.getInstance().get(YEAR));
    }

    /** Sets date or Time TextField between YEAR and MILLISECOND.
        @param type field type (YEAR, MONTH, DATE, HOUR_OF_DAY, MINUTE, SECOND, MILLISECOND)
     */
    public void setFieldType(int type) {
        // The value already held is not rechecked against the new type's range.
        ftype = type;
    }

    /** Set the value, or reject if the value is out of range.
        @param d the value to be set
     */
    public void setIntValue(int d) {
        // An out-of-range value is dropped silently and the previous value stays.
        if (isAcceptable(d)) {
            super.setIntValue(d);
        }
    }


    /** Sets flag that disables future date. Default value = true. */
    public void setIsCheckUpperYear(boolean b) {
        checkUpperYear = b;
    }
    /**
       @return set when disabling to enter future date.
    */
    public boolean isCheckUpperYear() {
        return checkUpperYear;
    }

    private boolean isAcceptable(int d) {
        switch (ftype) {
        case YEAR:
            // The upper bound is read from the clock on every check.
            return 1970 <= d && ((! checkUpperYear) || d <= Calendar.getInstance().get(Calendar.YEAR));
        case MONTH:
            return 1 <= d && d <= 12;
        case DATE:
            // The day is not checked against the month, so 31 passes for any month.
            return 1 <= d && d <= 31;
        case HOUR_OF_DAY:
            return 0 <= d && d <= 23;
        case MINUTE:
            return 0 <= d && d <= 59;
        case SECOND:
            return 0 <= d && d <= 59;
        case MILLISECOND:
            return 0 <= d && d <= 999;
        default:
            // An unlisted type rejects every value, so the field can no longer change.
            return false;
        }
    }
}

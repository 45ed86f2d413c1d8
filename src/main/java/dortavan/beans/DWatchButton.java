/*
 * A button whose label shows a point in time, formatted by the inner MyDateFormat. setTimeValue
 * takes seconds and setTimeInMillis takes milliseconds; both store the time and rebuild the label
 * through makeLabel. MyDateFormat keeps its own pattern string and walks it one character at a
 * time. Runs of one letter become fields rendered by mySubFormat and padded by myPaddingNumber,
 * quoted text is copied as it is, and '!' makes the next field pad with spaces. setFormat and
 * setTimeZone don't refresh the label, so they take effect at the next time update.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.NumberDigitizer;

import java.text.DateFormatSymbols;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DWatchButton extends DStringButton {
  private long timeValue;
  private String format = new String("yyyy/MM/dd HH:mm");
  private int paddingType = 0;
  /**
   * Built with its own default pattern, which the constructor replaces at once with the format
   * field.
   */
  private MyDateFormat formatter = new MyDateFormat();

  public DWatchButton () {
    formatter.setTimeZone(TimeZone.getDefault());
    formatter.applyPattern(format);
  }
    
  public void setFormat (String format) {
    this.format = new String(format);
    formatter.applyPattern(format);
  }
    
  public String getFormat () {
    return this.format;
  }
    
  protected String makeLabel () {
    if (format == null || format.length() == 0) return "";
    Date date = new Date(timeValue);
    return formatter.format(date);
  }

  /**
   * The value is in seconds, so 90 becomes 90000 ms.
   */
  public void setTimeValue (long time) {    
    setTimeInMillis(time * 1000);
  }
    
  public void setTimeInMillis (long timeInMillis) {
    this.timeValue = timeInMillis;
    setLabel(makeLabel());
  }

  /**
   * Accepts a Long or a decimal String of seconds and ignores other types. A String that doesn't
   * parse leaves the label as it was and only warns when Debug.reflect is set.
   */
  public void setValue (Object x) {
    try {
      if (x instanceof Long) {
	setTimeValue(((Long)x).longValue());
      }
      if (x instanceof String) {
	setTimeValue(Long.valueOf((String)x).longValue());
      }
    } catch (NumberFormatException ex) {
      if (Debug.reflect) {
	DMsg.warn(true, ex+"at DTimeButton.setValue");
      }
    }
  }

  public void setTimeZone(TimeZone tz) {
    formatter.setTimeZone(tz);
  }
    
  class MyDateFormat extends SimpleDateFormat {

    private final int ZERO_PADDING = 0;
    private final int SPACE_PADDING = 1;
    /**
     * Only this copy of the pattern drives formatting. applyPattern below doesn't pass the pattern
     * to SimpleDateFormat, so the superclass keeps its default.
     */
    String format;
    DateFormatSymbols myFormatData;
    int paddingType = ZERO_PADDING;
        
    public MyDateFormat (){
      this("yyyy/M/d H:mm:ss");
    } 

    public MyDateFormat (String pattern){
      this(pattern, Locale.getDefault());      
    } 

    public MyDateFormat (String pattern, Locale l){
      format = pattern;
      myFormatData = new DateFormatSymbols(l);
    } 

    public void applyPattern (String pattern) {
      format = pattern;
    }
        
    public StringBuffer format(Date date, StringBuffer buf, FieldPosition pos) {
            
      // calendar is the field inherited from DateFormat. Each field read in mySubFormat comes from
      // this date in the formatter's time zone.
      calendar.setTime(date);
      boolean isTextStart = false;
      boolean isPaddingToken = false;
      boolean escapeOneQuote = true;
      char token = '\0';
      int count = 0;
      int index = 0;
            
      for (int i = 0; i < format.length() ; i++) {
	char c = format.charAt(i);
                
	if (isTextStart) {
	  // Inside quotes, a quote right after the opening one (count 0) outputs a single quote. Any
	  // other quote ends the literal, and escapeOneQuote=false lets a quote that follows at once
	  // print as a quote, so 'ab''c' gives ab'c.
	  if (c == '\'') {
	    isTextStart = false;
	    if (count == 0) {
	      buf.append(c);
                        
	    } else {
	      count = 0;
	    }
	    escapeOneQuote = false;
	  } else {
	    buf.append(c);
	    count++;
	  }
		
	 } else {
               
	  if (c == '\'') {
	    isTextStart = true;
	    if (count > 0) {
	      buf.append(mySubFormat(token, count, (buf.length()), isPaddingToken? SPACE_PADDING: ZERO_PADDING));
	      count = 0;
	      token = '\0';
	      isPaddingToken = false;
	    }
	    if (!escapeOneQuote) {
	      buf.append(c);
	      count++;
	    }
	   } else if (c == '!') {
	    // !e or !edh
	    if (count > 0) {
	      buf.append(mySubFormat(token, count, (buf.length()), isPaddingToken? SPACE_PADDING: ZERO_PADDING));
	      count = 0;
	      token = '\0';
	    }
                    
	    isPaddingToken = true;
	                    
	  } else {
	    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
	      // A different letter ends the current run. For "yyyy/MM", the '/' flushes the 'y' run
	      // with count 4, then 'M' starts a new run.
	      if (c!= token && count > 0) {
		buf.append(mySubFormat(token, count, (buf.length()), isPaddingToken? SPACE_PADDING: ZERO_PADDING));
		token = c;
		count = 1;
		isPaddingToken = false;
	      } else {
		if (c!= token) {
		  token = c;
		}
		count++;
	      }
	    } else {
	      if (count > 0) {
		buf.append(mySubFormat(token, count, (buf.length()), isPaddingToken? SPACE_PADDING: ZERO_PADDING));
		buf.append(c);
		token = '\0';
		count = 0;
		isPaddingToken = false;
	      } else {
		buf.append(c);
	      }
	    }
	  }
                    
	  // After any character outside quotes, a later quote opens a literal again instead of
	  // printing itself.
	  escapeOneQuote = true;
                        
	}
            
      }
            
      // Flushes the run still pending at the end of the pattern, such as the "mm" in the default
      // pattern.
      if (count > 0) {
	buf.append(mySubFormat(token, count, (buf.length()), isPaddingToken? SPACE_PADDING: ZERO_PADDING));
      }
            
      return buf;
            
    }
        
    private String mySubFormat(char ch, int count, int maxIntCount, int paddingType) throws IllegalArgumentException {

      String text = "";
      int value;
      calendar.get(calendar.YEAR); 
        
      // Letters not listed here give an empty string, so a letter like 'z' adds nothing to the
      // label.
      switch (ch) {
        case 'y':
	  value = calendar.get(calendar.YEAR);
	  if(count >= 4)
	    text = myPaddingNumber(value, 4, 4, paddingType);
	  else // count < 4
	    text = myPaddingNumber(value, 2, 2, paddingType);
	  break;
        case 'M':
	  // MONTH counts from 0, so numbers add 1 and the name arrays are indexed directly.
	  value = calendar.get(calendar.MONTH);
	  if (count >= 4)
	    text = myFormatData.getMonths()[value];
	  else if (count == 3)
	    text = myFormatData.getShortMonths()[value];
	  else 
	    text = myPaddingNumber(value + 1, count, 2, paddingType);
	  break;
        case 'k':{
	  value = calendar.get(calendar.HOUR_OF_DAY);
	  // Hour 0 prints as maximum+1, which is 24 on a Gregorian calendar.
	  if (value == 0)
	    text = myPaddingNumber(calendar.getMaximum(calendar.HOUR_OF_DAY) + 1, count, 2, paddingType);
	  else
	    text = myPaddingNumber(value, count, 2, paddingType);
	  break;}
        case 'S':{
	  value = calendar.get(calendar.MILLISECOND);
	  // Two S's give hundredths (456 ms gives 45) and one S gives tenths (4).
	  if (count > 3) {
	    count = 3;
	  } else if (count == 2) {
	    value /= 10;
	  } else if (count == 1) {
	    value /= 100;
	  } 
	  text = myPaddingNumber(value, count, count, paddingType);
	  break;}
        case 'E':
	  // DAY_OF_WEEK counts from 1, matching how DateFormatSymbols indexes its weekday arrays.
	  value = calendar.get(calendar.DAY_OF_WEEK);
	  if (count >= 4)
	    text = myFormatData.getWeekdays()[value];
	  else // count < 4
	    text = myFormatData.getShortWeekdays()[value];
	  break;
        case 'a':
	  value = calendar.get(calendar.AM_PM);
	  text = myFormatData.getAmPmStrings()[value];
	  break;
        case 'h':{
	  value = calendar.get(calendar.HOUR);
	  // Hour 0 on the 12-hour clock prints as 12.
	  if (value == 0)
	    text = myPaddingNumber(calendar.getLeastMaximum(calendar.HOUR) + 1, count, 2, paddingType);
	  else
	    text = myPaddingNumber(value, count, 2, paddingType);
	  break;}
        case 'd':
	  value = calendar.get(calendar.DAY_OF_MONTH);
	  text = myPaddingNumber(value, count, 2, paddingType);
	  break;
        case 'H':
	  value = calendar.get(calendar.HOUR_OF_DAY);
	  text = myPaddingNumber(value, count, 2, paddingType);
	  break;
        case 'm':
	  value = calendar.get(calendar.MINUTE);
	  text = myPaddingNumber(value, count, 2, paddingType);
	  break;
        case 's':
	  value = calendar.get(calendar.SECOND);
	  text = myPaddingNumber(value, count, 2, paddingType);
	  break;
        case 'D':
	  value = calendar.get(calendar.DAY_OF_YEAR);
	  text = myPaddingNumber(value, count, 3, paddingType);
	  break;

        case 'w':
	  value = calendar.get(calendar.WEEK_OF_YEAR);
	  text = myPaddingNumber(value, count, 2, paddingType);
	  break;
        case 'W':
	  value = calendar.get(calendar.WEEK_OF_MONTH);
	  text = myPaddingNumber(value, count, 1, paddingType);
	  break;
      }
        
      return text;
    }
            
        
    private String myPaddingNumber(int value, int count, int max, int paddingType) {
      int paddingChar =  (paddingType == 0)? '0': ' ';
      // A single letter prints the bare number. Longer runs take their width from max, not count,
      // so "ddd" pads the same as "dd".
      if (count == 1) {
	return Integer.toString(value);
      } else {
	int width = (value < 0)? NumberDigitizer.decimalwidth(-value)+1 : NumberDigitizer.decimalwidth(value);
	// The array fits every digit plus any minus sign, or max if that is larger: value 7 with max 2
	// gives 2 chars, and 2024 gives 4.
	char chars[] = new char[Math.max(width, max)];
	NumberDigitizer.getIntChars(max, '-', '.', (char)paddingChar, value, chars, 0);
	return new String(chars);
      }
    }
  }
}

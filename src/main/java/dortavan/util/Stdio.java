/*
 * Formats values into a string the way C's sprintf does, by walking a format string. Backslash
 * escapes become control characters, and each % directive is read for flags (+, -, 0, space),
 * width and precision. The directive is then sent by its conversion letter to a helper that fills
 * the scratch array cs and appends it to sb. The static entry points all go through one shared
 * instance, proxy, whose per-directive fields are set by the parser and read by the helpers, which
 * is why _sprintf is synchronized. splitf rescans a format the same way and returns the s, d, i
 * and f directives it finds.
 */
package dortavan.util;

import java.util.Vector;

/**
 * An implementation of C-like I/O functions: sprintf() and splitf().  <b>sprintf()</b>
 * accepts a sorted sequence of arguments that are formatted according to
 * directives in a format string. <b>splitf()</b> splits a format string into
 * substrings according to directives within it.
 */
public class Stdio {
	// '+' and '-' packed into one int
	protected static final int FORCED_SIGNS = ('+' << 16) | '-';
	/**
	 * Only '-' is allowed as a sign; the number helpers compare signs against this value to decide
	 * whether a column must be reserved for a sign.
	 */
	protected static final int DEFAULT_SIGNS = '-';
	/**
	 * Marks the precision in a format and is also passed to the digitizer as the decimal point.
	 */
	protected static final int DEFAULT_SEPS = '.';

	/**
	 * Reused by every call and cleared at the start of each _sprintf.
	 */
	protected final StringBuffer sb= new StringBuffer();
	/**
	 * Scratch area for one formatted field; it grows to the widest field seen and never shrinks.
	 */
	protected char[] cs= new char[16];
	/**
	 * Parse state for the current directive; width and prec are -1 when the format gives none.
	 */
	protected int signs, width, prec;
	protected boolean padLt, signPad;
	protected char padCh;

	/**
	 * Single shared instance behind the static methods; setStdioProxy replaces it.
	 */
	protected static Stdio proxy=new Stdio();

	/**
	 * Tests this class by invoking sprintf() with the specified parameters. If the first
	 * element of the args array (<b>args[0]</b>) is a format String, then the rest of the
	 * array is passed directly to sprintf(), and the formatted string is printed.
	 *
	 * @param args those parameters must be formed as same as shown in
	 * STDOUT(1) C Library Functions except UNIX octal chars escaped back 
	 * slash(\) sequence.
	 */
  public static void main(String[] args) {
		if (args.length > 0) {
			// args[0] is the format and the remaining command-line strings become the arguments,
			// so numeric conversions parse them as text.
			Object[] omsg = new Object[args.length - 1];

			for(int i = 0; i < omsg.length; i++)
				omsg[i] = args[i+1];
			
			System.out.print(Stdio.sprintf(args[0], omsg));
		}
	}
 
	public static String sprintf(String f, Object[] a) {
		return proxy._sprintf(f,a);
	}
 
	public static String[] splitf(String f) {
		return proxy._splitf(f);
	}

  protected static int absWidth(long n) {
    return NumberDigitizer.decimalwidth(Math.abs(n));
  }
  /**
   * Truncates toward zero before counting digits, so 3.9 and -3.9 both count as one digit.
   */
  protected static int absWidth(double n) {
    return NumberDigitizer.decimalwidth(Math.abs((long) n)); 
  }

  protected static int hexdecimalWidth(int n) {
    return NumberDigitizer.hexdecimalwidth(n);
  }

  protected static void pad(char c,char[] cs,int ofs,int len) {
		// Fills cs[ofs] through cs[ofs+len-1], working backwards; a len of zero or less writes
		// nothing.
		int i=ofs+len-1;
		while(i>=ofs) cs[i--]=c;
	}

	protected Stdio() {
	}

	protected synchronized String _sprintf(String f, Object[] a) {
		sb.setLength(0);

		try {
			int fptr = 0;
			int aptr = 0;
			int flen = f.length();
			// A null array is treated as having no arguments.
			int alen = (a != null ? a.length : 0);

			while (fptr < flen) {
				char c = f.charAt(fptr++);
				switch (c) {
					case '\\':
						// A backslash at the very end throws a StringIndexOutOfBoundsException,
						// which the catch below handles.
						c = f.charAt(fptr++);
						c = getEscapedChar(c);
						sb.append(c);
						break;
					case '%':
						c = f.charAt(fptr++);
	
						if (c == '%')
							sb.append(c);
						else {
							// These fields are shared, so every flag is reset before each
							// directive is parsed.
							signs = DEFAULT_SIGNS;
							padLt = false;
							padCh = ' ';
							signPad = false;
	
							flags:
							while ( true ) {
								switch ( c ) {
									case '+':
										signs = FORCED_SIGNS;
										break;
									case '-':
										padLt = true;
										break;
									case '0':
										padCh = '0';
										break;
								  case ' ':
										signPad = true;
										break;
									default:
										break flags;
								}
								// A format that ends inside a directive throws here, and the
								// output built so far is returned.
								c = f.charAt(fptr++); 
							}
	
							width = -1;
							prec = -1;
	
							if (Character.isDigit(c)) {
								width = 0;
								do {
									width *= 10;
									width += c - '0';
									c = f.charAt(fptr++);
								} while (Character.isDigit(c));
							}
	
							// A '.' with no digits after it gives a precision of 0.
							if (c == DEFAULT_SEPS) {
								c = f.charAt(fptr++);
								prec = 0;
								while (Character.isDigit(c)) {
									prec *= 10;
									prec += c - '0';
									c = f.charAt(fptr++);
								}
							}
							// An unknown conversion letter is written out as itself and uses no
							// argument, so "%q" produces "q".
							switch (c) {
								case 's':
									doSprintStr(aptr < alen ? String.valueOf(a[aptr++])
									                        : "");
									break;
								case 'd':
								case 'i':
									doSprintDec(aptr < alen ? a[aptr++] : new Integer(0));
									break;
								case 'c':
									doSprintChar(aptr < alen ? a[aptr++] : new Integer(0));
									break;
								case 'f':
									doSprintFloat(aptr < alen ? a[aptr++] : new Integer(0));
									break;
								case 'x':
								case 'X':
									doSprintHex(c == 'X', aptr < alen ? a[aptr++] : new Integer(0));
									break;
								default:
									sb.append(c);
									break;
							}
						}
					break;
					default:
						sb.append(c);
						break;
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// Formatting stops at the bad index and the partial result is still returned.
			e.printStackTrace();
		}
		return new String(sb);
	}

	protected String[] _splitf(String f) {
		Vector fmts = new Vector();
		try {
			doSplitf(fmts, f);
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		int count = fmts.size();
		// Returns null rather than an empty array when no directive is found.
		if (count == 0) return null;
		String[] fmtarr = new String[count];
		fmts.copyInto(fmtarr);
		return fmtarr;
	}

	protected void doSprintDec(Object o) {
		// Non-numbers are parsed as a Double and truncated, so "3.9" gives 3; text that cannot be
		// parsed throws NumberFormatException, which is not caught here.
		long l = (o instanceof Number ? ((Number)o).longValue() : (long)(new Double(String.valueOf(o)).doubleValue()));
		int lenAbsl = absWidth(l); 
		// Adds one column for the sign when the value is negative or '+' was given, so -42 needs 3
		// columns.
		int len = (signs == DEFAULT_SIGNS && l >= 0) ? lenAbsl : lenAbsl + 1; 
    // Width only ever grows, so a number is never cut to fit.
    width = Math.max(len, width);
		if (cs.length < width) cs = new char[width];
		// Right-aligned output lets the digitizer fill the whole width; left-aligned output writes
		// the number at its own length and then pads on the right.
		if (padLt == false) {
			NumberDigitizer.getLongChars(width, signs, DEFAULT_SEPS, padCh, l, cs, 0);
		} else {
			NumberDigitizer.getLongChars(len, signs, DEFAULT_SEPS, padCh, l, cs, 0);
			if (width > len) pad(padCh, cs, len, width - len);
		}
		sb.append(cs, 0, width);
	}

	protected void doSprintHex(boolean upcase, Object o) {
		// Uses the int value and reserves no sign column; the width comes only from
		// hexdecimalWidth.
		int x = (o instanceof Number ? ((Number)o).intValue() : (int)(new Double(String.valueOf(o)).doubleValue()));
		int lenAbsx=hexdecimalWidth(x);
    width = Math.max(lenAbsx, width);
		if (cs.length < width) cs = new char[width];
		if (padLt == false) {
			NumberDigitizer.getIntHexChars(upcase, width, padCh, x, cs, 0);
		} else {
			NumberDigitizer.getIntHexChars(upcase, lenAbsx, padCh, x, cs, 0);
			if (width > lenAbsx) pad(padCh, cs, lenAbsx, width - lenAbsx);
		}
		sb.append(cs, 0, width);
	}

	protected void doSprintFloat(Object o) {
		double d = (o instanceof Number ? ((Number)o).doubleValue() : new Double(String.valueOf(o)).doubleValue());
		if (prec < 0)
			prec = 6;
    
    // For 3.14159 at precision 2, that is 1 integer digit plus 3 for the point and decimals,
    // giving 4; a precision of 0 drops the point.
    int lenAbsd = absWidth(d) + (prec > 0 ? ( prec + 1) : 0);
    int len = (signs == DEFAULT_SIGNS && !(d<0))? lenAbsd : lenAbsd + 1;
		width = Math.max(len, width);
		if (cs.length < width) cs = new char[width];
		if (padLt == false) {
			NumberDigitizer.getDoubleChars(width, prec, signs, DEFAULT_SEPS, padCh, d, cs, 0);
		} else {
			NumberDigitizer.getDoubleChars(len, prec, signs, DEFAULT_SEPS, padCh, d, cs, 0);
			if (width > len) pad(padCh, cs, len, width - len);
		}
		sb.append(cs, 0, width);
	}

	protected void doSprintChar(Object o) {
		// A Character is used as-is and a Number keeps only its low 16 bits, so 65 becomes 'A'.
		char c1 = (char)
			(o instanceof Number ? ((Number)o).longValue() :
			 (o instanceof Character ? ((Character)o).charValue() : (long)(new Double(String.valueOf(o)).doubleValue())));
		int len = 1, ofs = 0, pad = 0;
		width = Math.max(len, width);
        pad=width-len;
		if (cs.length < width) cs = new char[width];
		if (padLt == false && pad > 0) {
			pad(padCh, cs, ofs, pad);
			ofs += pad;
		}
		cs[ofs++] = c1;
		if (padLt == true && pad > 0) {
			pad(padCh, cs, ofs, pad);
			ofs += pad;
		}
		sb.append(cs, 0, ofs);
	}

	protected void doSprintStr(String s) {
		// A precision cuts the string, so "%.3s" of "abcdef" gives "abc".
		int len = (prec >= 0 ? Math.min(prec, s.length()) : s.length()), ofs = 0;
		width = Math.max(len, width);
        int pad=width-len;
		if (cs.length < width) cs = new char[width];
		if (padLt == false && pad > 0) {
			pad(padCh, cs, ofs, pad);
			ofs += pad;
		}
		s.getChars(0, len, cs, ofs);
		ofs += len;
		if (padLt == true && pad > 0) {
			pad(padCh, cs, ofs, pad);
			ofs += pad;
		}
		sb.append(cs, 0, ofs);
	}

	protected void doSplitf(Vector sv, String s) {
		// Uses a local copy of the characters, so none of the shared parse state is touched.
		char[] cs = s.toCharArray();
		int csLen = cs.length;
		int csOfs = 0;		// Current offset in cs.

		char 	c;
		while (csOfs < csLen) {
			// When the character at this offset is '%', the recorded piece starts there and runs
			// through the conversion letter.
			int beginOfs = csOfs;

			c = cs[csOfs++];

			if (c != '%')
				continue;

			// A '%' at the end of the format throws ArrayIndexOutOfBoundsException; _splitf
			// catches it and keeps the pieces already found.
			c = cs[csOfs++];
			if (c == '%')
				continue;
            
			while ( true ) {
				switch ( c ) {
					case '+':
					case '-':
					case '0':
					case ' ':
						c = cs[csOfs++];
						continue;
					default:
						break;
				}
				break;
			}

			while (Character.isDigit(c))
				c = cs[csOfs++];

			if (c == DEFAULT_SEPS) {
				c = cs[csOfs++];
				while (Character.isDigit(c))
					c = cs[csOfs++];
			}

			// Only s, d, i and f are recorded, so "a%5dB%x" yields just "%5d".
			switch (c) {
				case 's':
				case 'd':
				case 'i':
				case 'f':
					sv.addElement(new String(cs, beginOfs, csOfs - beginOfs));
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Returns the control character for a C escape letter, or the
	 * character itself if it is not one.
	 */
	protected static char getEscapedChar(char c) {
		switch (c) {
			case 'a' :
				return (char) 7;
			case 'b' :
				return (char) 8;
			case 't' :
				return (char) 9;
			case 'n' :
				return (char) 10;
			case 'v' :
				return (char) 11;
			case 'f' :
				return (char) 12;
			case 'r' :
				return (char) 13;
			default :
				break;
		}
		return c;
	}

  /**
   * Swap current proxy of instance with a new plain one.
   */
  public static void setStdioProxy() {
    // Logs the swap, then installs a fresh instance with a new buffer and new state.
    DMsg.info(Debug.project,"*** setStdioProxy::DortavanEnv start***");
    proxy=new Stdio();
  }
}

/*
 * Formats int, long, float and double values into caller-supplied char arrays as right-aligned
 * fixed-width text, with configurable sign characters, grouping and decimal separators and left
 * padding, and returns nothing. Integers are written digit by digit from the right end of the
 * field by doGetIntChars and doGetLongChars. Floats and doubles are split from their IEEE 754 bits
 * into integer and fraction parts with shifts and half-to-even rounding; a cached DecimalFormat is
 * used when those parts would not fit in a long. Sign and separator choices are packed two chars
 * per int: the upper 16 bits hold the positive sign or grouping separator, the lower 16 bits the
 * negative sign or decimal separator. A field too narrow for its number is filled with '*'.
 */
package dortavan.util;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Hashtable;

/**
 * This class is a util class to translate numbers into its character strings
 * efficiently and fast.
 *
 * @see DecimalFormat
 */
public class NumberDigitizer
{
	public static final boolean DEBUG = true;

	/**
	 * Marks an absent sign, grouping separator or pad; with a NUL pad the cells left of the number
	 * are not written at all.
	 */
	public static final char NUL = (char)0;
	public static final char DEFAULT_LPAD = ' ';
	/**
	 * Packs '-' (45) in the lower half and NUL in the upper half, so negatives get '-' and
	 * positives get no sign.
	 */
	public static final int DEFAULT_SIGNS = 45;
	/**
	 * Packs '.' (46) as the decimal separator in the lower half and NUL as the grouping separator,
	 * so the defaults group nothing.
	 */
	public static final int DEFAULT_SEPS = 46;

	/**
	 * Written in place of digits for NaN and the infinities, padded with spaces on the left or cut
	 * to the field width.
	 */
	protected static final String NaN_STRING = "NaN";
	protected static final String PInf_STRING = "+Inf";
	protected static final String NInf_STRING = "-Inf";

	protected static final char OVERFLOW_CHAR = '*';

	/**
	 * Bounds how many further fraction digits compareWithHalf examines after a dropped digit of 5.
	 */
	protected static final int DOUBLE_FRACTION_DIGITS = 340;

	/* characters */

	private static final char[] HEX_DIGITS = {
		'0', '1', '2', '3', '4', '5', '6', '7',
		'8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
	};
	/**
	 * Uppercase copy of HEX_DIGITS, chosen when letterCase is true.
	 */
	private static final char[] HEX_DIGITS_C;

	static
	{
		HEX_DIGITS_C = (char[])HEX_DIGITS.clone();
		for (int i = 10; i < 16; i++)
		{
			// Subtracting the distance from 'a' to 'A' turns entries 10..15 into 'A'..'F'.
			HEX_DIGITS_C[i] = (char)(HEX_DIGITS_C[i] - ('a' - 'A'));
		}
	}

	/**
	 * getDFKey writes 2+8+1+2+8+1+2+4 = 28 chars, which fits in this buffer.
	 */
	private static final int DFK_LEN = 29;

	/**
	 * Scratch buffer reused by every getDFKey call, so building a key is not reentrant; the path
	 * through getIEEE754Chars holds that method's class lock.
	 */
	private static final char[] dfKeyChars = new char[DFK_LEN];

	/* structures */

	private static final Hashtable dfCache = new Hashtable();

	/**
	 * dfCache maps getDFKey strings to DecimalFormat instances, and this table maps each of those
	 * formats to its decimal separator as a Character; getDecimalFormat adds both entries
	 * together.
	 */
	private static final Hashtable separatorCache = new Hashtable();

	/**
	 * Passed to DecimalFormat.format only because the call needs one; the position it reports is
	 * not read.
	 */
	private static final FieldPosition fieldPos = new FieldPosition(0);

	/**
	 * Receives DecimalFormat output in getIEEE754Chars, which is synchronized because every call
	 * shares this buffer.
	 */
	private static final StringBuffer sharedBuf = new StringBuffer();

	/* functions */

	public static void main(String[] args)
	{
		// arrange number strings
		StringBuffer buf = new StringBuffer();
		// Serves first as a pattern template and later as the 7-char output field of
		// getDoubleChars.
		char[] pattern = new char[7];
		for (int i = pattern.length - 1; i >= 0; i--)
		{
			pattern[i] = '#';
		}

		// Together with the '#' fill this gives "###0.##", a format comparable to getDoubleChars
		// with width 7 and 2 fraction digits.
		pattern[3] = '0';
		pattern[4] = '.';
		DecimalFormat fromdf = new DecimalFormat(new String(pattern));
		fromdf.setMinimumFractionDigits(2);

		pattern[2] = '0';
		pattern[1] = '0';
		pattern[0] = '0';
		// Uses the first three chars, "000", so j is zero-padded and i=3, j=7 gives "3.007".
		DecimalFormat postdf = new DecimalFormat(new String(pattern, 0, 3));

		// 101 values of i times 1000 values of j, each stored once positive and once negated,
		// gives 202000 entries.
		double[] vars = new double[202000];
		int index = 0;
		for (int i = 0; i <= 100; i++)
		{
			for (int j = 0; j < 1000; j++)
			{
				buf.setLength(0);
				buf.append(i).append(".").append(postdf.format(j));
				vars[index++] = Double.valueOf(buf.toString()).doubleValue();

				buf.insert(0, "-");
				vars[index++] = Double.valueOf(buf.toString()).doubleValue();
			}
		}

		String[] strs = new String[vars.length];

		// compare starts
		System.gc();

		// Timing covers the conversions only; printing happens after the clock is read.
		long t = System.currentTimeMillis();

		for (int i = vars.length - 1; i >= 0; i--)
		{
			// Writes each result straight over the pattern array, which the next iteration
			// overwrites.
			getDoubleChars(7, 2, vars[i], pattern, 0);
			strs[i] = new String(pattern);
		}

		long tnd = System.currentTimeMillis();

		for (int i = vars.length - 1; i >= 0; i--)
		{
			System.out.println(vars[i] + ": " + strs[i]);
		}

		System.err.println("consumed (nd): " + (tnd - t) + " msec.");

		for (int i = vars.length - 1; i >= 0; i--)
		{
			strs[i] = null;
		}
		System.gc();

		long t2 = System.currentTimeMillis();

		for (int i = vars.length - 1; i >= 0; i--)
		{
			buf.setLength(0);
			fromdf.format(vars[i], buf, fieldPos);
			// Number of spaces needed to right-align the DecimalFormat output in 7 chars, matching
			// the layout getDoubleChars produces.
			int famt = 7 - buf.length();
			if (famt > 0)
			{
				String s = new String(buf);
				buf.setLength(0);
				for (int j = famt; j > 0; j--)
				{
					buf.append(' ');
				}
				buf.append(s);
			}

			strs[i] = new String(buf);
		}

		long tdf = System.currentTimeMillis();

		for (int i = vars.length - 1; i >= 0; i--)
		{
			System.out.println(vars[i] + ": " + strs[i]);
		}

		System.err.println("consumed (df): " + (tdf - t2) + " msec.");
		System.err.println("Tnd * 100 / Tdf: " + (100 * (tnd - t)) / (tdf - t2) + "%");
		return;
	}

	/* bit/char width */

	public static int bitwidth(int v)
	{
		// Counts the bits needed to write v in binary, with 0 counting as 1 bit; for example 5
		// (101) gives 3. Negatives are rejected with an ArithmeticException.
		if (v < 0)
			throw new ArithmeticException(v + " < 0");

		int bitwidth = 1;
		while (v >= 2)
		{
			v >>= 1;
			bitwidth++;
		}
		return bitwidth;
	}

	public static int bitwidth(long v)
	{
		if (v < 0)
			throw new ArithmeticException(v + " < 0L");

		int bitwidth = 1;
		while (v >= 2L)
		{
			v >>= 1;
			bitwidth++;
		}
		return bitwidth;
	}

	public static int decimalwidth(int v)
	{
		if (v < 0)
			throw new ArithmeticException(v + " < 0");

		// Counts decimal digits, with 0 giving 1; 999 gives 3 and 1000 gives 4. The rounding code
		// uses this to detect a carry out of the fraction.
		int decimalwidth = 1;
		while (v >= 10)
		{
			v /= 10;
			decimalwidth++;
		}
		return decimalwidth;
	}

	public static int decimalwidth(long v)
	{
		if (v < 0)
			throw new ArithmeticException(v + " < 0L");

		int decimalwidth = 1;
		while (v >= 10L)
		{
			v /= 10L;
			decimalwidth++;
		}
		return decimalwidth;
	}

	public static int hexdecimalwidth(int v)
	{
		// Non-negative values count nibbles until the shifted value reaches zero, so 0 gives 1 and
		// 0x1f3 gives 3; a negative value is printed as its full two's-complement form, which is 8
		// hex digits.
		if (v >= 0)
		{
			int hexdecimalwidth = 1;
			while (true)
			{
				v >>= 4;
				if (v == 0)
				{
					return hexdecimalwidth;
				}
				hexdecimalwidth++;
			}
		}
		else
		{
			return 8;
		}
	}

	public static int hexdecimalwidth(long v)
	{
		if (v >= 0)
		{
			int hexdecimalwidth = 1;
			while (true)
			{
				v >>= 4;
				if (v == 0)
				{
					return hexdecimalwidth;
				}
				hexdecimalwidth++;
			}
		}
		else
		{
			return 16;
		}
	}

	/* char length guide */

	public static int charlength(char signs, char seps, int v)
	{
		// Length with sign, digits and grouping separators; for example sign '-', separator ','
		// and 1234567 give 1 + 7 + 2 = 10.
		int decimalwidth = decimalwidth(v);

		return
			((signs != NUL) ? 1 : 0)
			+ decimalwidth 
			+ ((seps != NUL) ? (decimalwidth - 1) / 3 : 0);
	}

	public static int charlength(char signs, char seps, long v)
	{
		int decimalwidth = decimalwidth(v);

		return
			((signs != NUL) ? 1 : 0)
			+ decimalwidth 
			+ ((seps != NUL) ? (decimalwidth - 1) / 3 : 0);
	}

	/**
	 * Converts this integer to char array and puts the result into
	 * <b>chars</b>, right-aligned in <b>width</b> characters. If the number
	 * does not fit, the field is filled with overflow characters. A
	 * non-positive <b>width</b> uses the exact length of the number. <p>
	 *
	 * The lpad will be the default as '[white space]'. 
	 * The sign will be the default in which negative numbers have '-' sign and positive
	 * have no sign. There is no separator.
	 *
	 * @param width the wanted width
	 * @param value the integer to convert
	 * @param chars the char array that the result will be placed on
	 * @param offset the offset of <b>chars</b>
	 */
	public static void getIntChars(
		int width,
		int value,
		char[] chars,
		int offset)
	{
		getIntChars(
			width,
			DEFAULT_SIGNS,
			DEFAULT_SEPS,
			DEFAULT_LPAD,
			value,
			chars,
			offset);
		return;
	}

	/**
	 * Converts this integer to char array and puts the result into
	 * <b>chars</b>, right-aligned in <b>width</b> characters. If the number
	 * does not fit, the field is filled with overflow characters. A
	 * non-positive <b>width</b> uses the exact length of the number.
	 *
	 * @param width the wanted width
	 * @param signs the sign characters (positive in the upper 16 bits, negative in the lower)
	 * @param seps the separators (grouping in the upper 16 bits, decimal in the lower)
	 * @param lpad the lpad character
	 * @param value the integer to convert
	 * @param chars the char array that the result will be placed on
	 * @param offset the offset of <b>chars</b>
	 */
	public static void getIntChars(
		int width, 
		int signs, int seps, char lpad, 
		int value, char[] chars, int offset)
	{
		// Only the grouping half of seps matters for integers; the decimal half is used just by
		// the overflow fill.
		char separator = (char)((seps >> 16) & 0xffff);
		char signChar;
		// Zero gets no sign even when a positive sign is configured.
		if (value == 0)
		{
			signChar = NUL;
		}
		else if (value < 0)
		{
			signChar = (char)(signs & 0xffff);
			// Digits are produced from the magnitude, with the sign held separately in signChar.
			value = -value;
		}
		else
		{
			signChar = (char)((signs >> 16) & 0xffff);
		}

		int clen = charlength(signChar, separator, value);
		// A positive width right-aligns within that width, and anything else uses the exact length
		// of the text.
		if (width > 0)
		{
			if (clen <= width)
			{
				doGetIntChars(width, signChar, separator, lpad, value, chars, offset);
			}
			else
			{
				// Passes fracDigits 0, so the overflow field for an integer gets no decimal
				// separator.
				getOverflowChars(width, 0, seps, chars, offset);
			}
		}
		else
		{
			doGetIntChars(clen, signChar, separator, lpad, value, chars, offset);
		}
		return;
	}

	public static void getIntHexChars(
		int width,
		int value,
		char[] chars,
		int offset)
	{
		getIntHexChars(
			false,
			width,
			DEFAULT_LPAD,
			value,
			chars,
			offset);
		return;
	}

	public static void getIntHexChars(
		boolean letterCase,
		int width,
		char lpad,
		int value,
		char[] chars,
		int offset)
	{
		// No sign is produced: a negative value prints as its two's complement, so -1 gives
		// "ffffffff".
		int hexlen = hexdecimalwidth(value);
		if (width > 0)
		{
			if (hexlen <= width)
			{
				doGetIntHexChars(letterCase, width, hexlen, lpad, value, chars, offset);
			}
			else
			{
				// Only the width matters here, since fracDigits is 0 and no separator is placed.
				getOverflowChars(width, 0, DEFAULT_SEPS, chars, offset);
			}
		}
		else
		{
			doGetIntHexChars(letterCase, hexlen, hexlen, lpad, value, chars, offset);
		}
		return;
	}

	public static void getLongChars(
		int width,
		long value,
		char[] chars,
		int offset)
	{
		getLongChars(
			width,
			DEFAULT_SIGNS,
			DEFAULT_SEPS,
			DEFAULT_LPAD,
			value,
			chars,
			offset);
		return;
	}

	public static void getLongChars(
		int width, 
		int signs, int seps, char lpad, 
		long value, char[] chars, int offset)
	{
		// Same steps as the int version, but on long values and long widths.
		char separator = (char)((seps >> 16) & 0xffff);
		char signChar;
		if (value == 0L)
		{
			signChar = NUL;
		}
		else if (value < 0L)
		{
			signChar = (char)(signs & 0xffff);
			value = -value;
		}
		else
		{
			signChar = (char)((signs >> 16) & 0xffff);
		}

		int clen = charlength(signChar, separator, value);
		if (width > 0)
		{
			if (clen <= width)
			{
				doGetLongChars(width, signChar, separator, lpad, value, chars, offset);
			}
			else
			{
				getOverflowChars(width, 0, seps, chars, offset);
			}
		}
		else
		{
			doGetLongChars(clen, signChar, separator, lpad, value, chars, offset);
		}
		return;
	}

	public static void getLongHexChars(
		int width,
		long value,
		char[] chars,
		int offset)
	{
		getLongHexChars(
			false,
			width,
			DEFAULT_LPAD,
			value,
			chars,
			offset);
		return;
	}

	public static void getLongHexChars(
		boolean letterCase,
		int width,
		char lpad,
		long value,
		char[] chars,
		int offset)
	{
		// Negative longs take all 16 nibbles.
		int hexlen = hexdecimalwidth(value);
		if (width > 0)
		{
			if (hexlen <= width)
			{
				doGetLongHexChars(letterCase, width, hexlen, lpad, value, chars, offset);
			}
			else
			{
				getOverflowChars(width, 0, DEFAULT_SEPS, chars, offset);
			}
		}
		else
		{
			doGetLongHexChars(letterCase, hexlen, hexlen, lpad, value, chars, offset);
		}
		return;
	}

	public static void getFloatChars(
		int width, int fracDigits,
		float _f, char[] chars, int offset)
	{
		getFloatChars(
			width, fracDigits,
			DEFAULT_SIGNS,
			DEFAULT_SEPS,
			DEFAULT_LPAD,
			_f, chars, offset);
		return;
	}

	public static void getFloatChars(
		int width, int fracDigits,
		int signs, int seps, char lpad,
		float _f, char[] chars, int offset)
	{
		String sov;
		sov = Float.isNaN(_f) ?
			NaN_STRING :
			(_f == Float.POSITIVE_INFINITY) ?
			PInf_STRING :
			(_f == Float.NEGATIVE_INFINITY) ?
			NInf_STRING :
			null;
		if (sov != null)
		{
			int sovlen = sov.length();
			int spadlen = width - sovlen;
			// The special strings are padded with spaces whatever lpad is; a narrower field keeps
			// the leading chars, so width 3 turns "+Inf" into "+In".
			if (spadlen >= 0)
			{
				for (; spadlen > 0; spadlen--)
				{
					chars[offset++] = ' ';
				}
				sov.getChars(0, sovlen, chars, offset);
			}
			else
			{
				sov.getChars(0, width, chars, offset);
			}
			return;
		}
		// Also catches -0.0f, since it compares equal to 0.0f; mantissa 0 with exponent 150 gives
		// a shift of 0, so the output is 0 with zero fraction digits and no sign.
		if (_f == 0.0f)
		{
			doGetFloatCharsI(
				width, fracDigits,
				signs, seps, lpad,
				false, 0/* mantissa */, 150/* exponent */,
				chars, offset);
			return;
		}

		// Splits the bits so the magnitude equals mantissa × 2^(exponent − 150); for example 1.5f
		// has exponent 127 and mantissa 0xC00000, which is 12582912 × 2^-23.
		int i = Float.floatToIntBits(_f);
		boolean sign = (i >> 31) != 0;
		int exponent = (i >> 23) & 0xff;
		// Subnormals have no implicit bit and a true scale of 2^-149, so doubling their fraction
		// lets the same formula hold with exponent 0.
		int mantissa = (exponent == 0) ?
				(i & 0x7fffff) << 1 :
				(i & 0x7fffff) | 0x800000;

		// An exponent up to 150 means a shift count of zero or more, so the value has fraction
		// bits and an integer part below 2^24.
		if (exponent <= 150)
		{
			// Here the shift count is at most 27, so fraction bits times 10 stay below 2^31 and
			// int arithmetic suffices.
			if (exponent > 122)
			{
				doGetFloatCharsI(
					width, fracDigits,
					signs, seps, lpad,
					sign, mantissa, exponent,
					chars, offset);
			}
			else if (exponent > 90)
			{
				// Shift counts up to 59 keep fraction bits times 10 below 2^63.
				doGetFloatCharsL(
					width, fracDigits,
					signs, seps, lpad,
					sign, mantissa, exponent,
					chars, offset);
			}
			else
			{
				// More than 59 fraction bits could overflow the long digit extraction, so these
				// small magnitudes go to DecimalFormat.
				getIEEE754Chars(
					width, fracDigits,
					signs, seps, lpad,
					_f,
					chars, offset);
			}
		}
		else
		{
			// The integer part needs bitwidth(mantissa) + exponent − 150 bits, so the limits 181
			// and 213 keep it under 31 and 63 bits; a 24-bit mantissa with exponent 156 gives 180
			// and takes the int path.
			int bitlen = bitwidth(mantissa) + exponent;
			if (bitlen < 181)
			{
				doGetFloatCharsI(
					width, fracDigits,
					signs, seps, lpad,
					sign, mantissa, exponent,
					chars, offset);
			}
			else if (bitlen < 213)
			{
				doGetFloatCharsL(
					width, fracDigits,
					signs, seps, lpad,
					sign, mantissa, exponent,
					chars, offset);
			}
			else
			{
				getIEEE754Chars(
					width, fracDigits,
					signs, seps, lpad,
					_f,
					chars, offset);
			}
		}
		return;
	}

	public static void getDoubleChars(
		int width, int fracDigits,
		double _d, char[] chars, int offset)
	{
		getDoubleChars(
			width, fracDigits,
			DEFAULT_SIGNS,
			DEFAULT_SEPS,
			DEFAULT_LPAD,
			_d, chars, offset);
		return;
	}

	public static void getDoubleChars(
		int width, int fracDigits, 
		int signs, int seps, char lpad, 
		double _d, char[] chars, int offset)
	{
		String sov;
		sov = Double.isNaN(_d) ?
			NaN_STRING :
			(_d == Double.POSITIVE_INFINITY) ?
			PInf_STRING :
			(_d == Double.NEGATIVE_INFINITY) ?
			NInf_STRING :
			null;
		if (sov != null)
		{
			int sovlen = sov.length();
			int spadlen = width - sovlen;
			if (spadlen >= 0)
			{
				for (; spadlen > 0; spadlen--)
				{
					chars[offset++] = ' ';
				}
				sov.getChars(0, sovlen, chars, offset);
			}
			else
			{
				sov.getChars(0, width, chars, offset);
			}
			return;
		}
		if (_d == 0.0)
		{
			doGetFloatCharsI(
				width, fracDigits,
				signs, seps, lpad,
				false, 0/* mantissa */, 150/* exponent */,
				chars, offset);
			return;
		}

		// Same split for doubles: magnitude = mantissa × 2^(exponent − 1075), with a 53-bit
		// mantissa for normal values.
		long i = Double.doubleToLongBits(_d);
		boolean sign = (i >> 63L) != 0L;
		int exponent = (int)((i >> 52L) & 0x7ffL);
		long mantissa = (exponent == 0) ?
			(i & 0xfffffffffffffL) << 1L :
			(i & 0xfffffffffffffL) | 0x10000000000000L;

		if (exponent <= 1075)
		{
			// A shift count of at most 59 keeps the fraction-times-10 steps within a long.
			if (exponent > 1015)
			{
				doGetDoubleCharsL(
					width, fracDigits,
					signs, seps, lpad,
					sign, mantissa, exponent,
					chars, offset);
			}
			else
			{
				getIEEE754Chars(
					width, fracDigits,
					signs, seps, lpad,
					_d,
					chars, offset);
			}
		}
		else
		{
			// Below 1138 the integer part has fewer than 63 bits, so the left shift in
			// doGetDoubleCharsL cannot overflow.
			int bitlen = bitwidth(mantissa) + exponent;
			if (bitlen < 1138)
			{
				doGetDoubleCharsL(
					width, fracDigits,
					signs, seps, lpad,
					sign, mantissa, exponent,
					chars, offset);
			}
			else
			{
				getIEEE754Chars(
					width, fracDigits,
					signs, seps, lpad,
					_d, 
					chars, offset);
			}
		}
		return;
	}

	public static void getIEEE754Chars(
		int width, int fracDigits,
		double _d, char[] chars, int offset)
	{
		getIEEE754Chars(
			width, fracDigits,
			DEFAULT_SIGNS,
			DEFAULT_SEPS,
			DEFAULT_LPAD,
			_d, chars, offset);
		return;
	}

	public static synchronized void getIEEE754Chars(
		int width, int fracDigits,
		int signs, int seps, char lpad, 
		double _d, char[] chars, int offset)
	{
		// The '#' pad key means all calls with the same width and fracDigits share one cached
		// format.
		DecimalFormat df = getDecimalFormat(width, fracDigits, '#');
		char separator = getDecimalSeparator(df);

		long intpart = 0L, fracpart = 0L;
		sharedBuf.setLength(0);
		// Formats the magnitude; the sign is passed separately as _d < 0.0 and applied by
		// doGetFixedCharsL.
		df.format(Math.abs(_d), sharedBuf, fieldPos);
		int strlen = sharedBuf.length();
		int i = 0;
		for (; i < strlen; )
		{
			char ch = sharedBuf.charAt(i++);
			if (ch != separator)
			{
				// Checks before accumulating, so a magnitude too large for a long produces an
				// overflow field instead of wrapping.
				if (intpart > (Long.MAX_VALUE - (ch - '0')) / 10L)
				{
					getOverflowChars(width, fracDigits, seps, chars, offset);
					return;
				}
				intpart = intpart * 10L + (ch - '0');
			}
			else
			{
				// The pattern has no grouping, so every char before the decimal separator is a
				// digit.
				break;
			}
		}
		// The format gives exactly fracDigits fraction digits (maximum from the pattern, minimum
		// set explicitly); with no fraction digits the pattern has no point and the first loop
		// reads the whole string.
		if (fracDigits > 0)
		{
			for (; i < strlen; )
			{
				fracpart = fracpart * 10L + (sharedBuf.charAt(i++) - '0'); 
			}
		}
		doGetFixedCharsL(
			width, fracDigits, 
			signs, seps, lpad, 
			(_d < 0.0), 
			intpart, fracpart, 
			chars, offset);
		return;
	}

	public static void getOverflowChars(
		int width, int fracDigits,
		int seps,
		char[] chars, int offset)
	{
		// Fills the field with '*' and, if it fits, puts the decimal separator where a normal
		// result would have it; width 7, 2 fraction digits and '.' give "****.**".
		int tmpoff = offset;
		for (int i = width; i > 0; i--)
		{
			chars[tmpoff++] = OVERFLOW_CHAR;
		}
		if (fracDigits > 0 && width > fracDigits)
		{
			chars[offset + width - fracDigits - 1] = (char)(seps & 0xffff);
		}
		return;
	}

	protected static void doGetIntChars(
		int width, char signChar, char separator, 
		char lpad, int value, 
		char[] chars, int offset)
	{
		// Fills from offset + width leftward; callers check charlength first so the digits never
		// run left of offset.
		int tmpoff = offset + width;
		if (value == 0)
		{
			chars[--tmpoff] = '0';
		}
		else if (separator == NUL)
		{
			for (; value > 0; value /= 10)
			{
				chars[--tmpoff] = (char)('0' + value % 10);
			}
		}
		else
		{
			// ng counts digits in the current group, and a separator is written only when another
			// digit follows, so 1234567 with ',' gives "1,234,567".
			int ng = 0;
			for (; value > 0; )
			{
				if (ng < 3)
				{
					chars[--tmpoff] = (char)('0' + value % 10);
					value /= 10;
					ng++;
				}
				else
				{
					chars[--tmpoff] = separator;
					ng = 0;
				}
			}
		}
		// With '0' padding, zeros fill the field and the sign overwrites the leftmost cell; width
		// 5 and -42 give "-0042".
		if (lpad == '0')
		{
			for (int i = tmpoff - offset; i > 0; i--)
			{
				chars[--tmpoff] = '0';
			}
			if (signChar != NUL)
			{
				chars[tmpoff++] = signChar;
			}
			if (separator != NUL)
			{
				// Places separators every 4 cells leftward from the right end of the field, so the
				// zero padding is grouped as well.
				for (int i = offset + width - 4; i > tmpoff; i -= 4)
				{
					chars[i] = separator;
				}
			}
		}
		else
		{
			// Other pads put the sign just left of the digits, so width 5, -42 and ' ' give "
			// -42".
			if (signChar != NUL)
			{
				chars[--tmpoff] = signChar;
			}
			if (lpad != NUL)
			{
				for (int i = tmpoff - offset; i > 0; i--)
				{
					chars[--tmpoff] = lpad;
				}
			}
		}
		return;
	}

	protected static void doGetIntHexChars(
		boolean letterCase,
		int width, int hexlen,
		char lpad,
		int value,
		char[] chars, int offset)
	{
		int tmpoff = offset + width;
		if (value == 0)
		{
			chars[--tmpoff] = '0';
		}
		else
		{
			// Writes exactly hexlen nibbles, lowest first; 0x1f3 with width 5 and a space pad
			// gives "  1f3".
			char[] hex = (letterCase) ? HEX_DIGITS_C : HEX_DIGITS;
			for (int i = hexlen; i > 0; i--)
			{
				chars[--tmpoff] = hex[value & 0x0f];
				value >>= 4;
			}
		}
		if (lpad != NUL)
		{
			for (int i = tmpoff - offset; i > 0; i--)
			{
				chars[--tmpoff] = lpad;
			}
		}
		return;
	}

	protected static void doGetLongChars(
		int width, char signChar, char separator, 
		char lpad, long value, 
		char[] chars, int offset)
	{
		// Same layout as doGetIntChars, but for long values.
		int tmpoff = offset + width;
		if (value == 0L)
		{
			chars[--tmpoff] = '0';
		}
		else if (separator == NUL)
		{
			for (; value > 0L; value /= 10L)
			{
				chars[--tmpoff] = (char)('0' + value % 10L);
			}
		}
		else
		{
			int ng = 0;
			for (; value > 0L; )
			{
				if (ng < 3)
				{
					chars[--tmpoff] = (char)('0' + value % 10L);
					value /= 10L;
					ng++;
				}
				else
				{
					chars[--tmpoff] = separator;
					ng = 0;
				}
			}
		}
		if (lpad == '0')
		{
			for (int i = tmpoff - offset; i > 0; i--)
			{
				chars[--tmpoff] = '0';
			}
			if (signChar != NUL)
			{
				chars[tmpoff++] = signChar;
			}
			if (separator != NUL)
			{
				for (int i = offset + width - 4; i > tmpoff; i -= 4)
				{
					chars[i] = separator;
				}
			}
		}
		else
		{
			if (signChar != NUL)
			{
				chars[--tmpoff] = signChar;
			}
			if (lpad != NUL)
			{
				for (int i = tmpoff - offset; i > 0; i--)
				{
					chars[--tmpoff] = lpad;
				}
			}
		}
		return;
	}

	protected static void doGetLongHexChars(
		boolean letterCase,
		int width, int hexlen,
		char lpad,
		long value,
		char[] chars, int offset)
	{
		// Same steps as doGetIntHexChars, but over long nibbles.
		int tmpoff = offset + width;
		if (value == 0L)
		{
			chars[--tmpoff] = '0';
		}
		else
		{
			char[] hex = (letterCase) ? HEX_DIGITS_C : HEX_DIGITS;
			for (int i = hexlen; i > 0; i--)
			{
				chars[--tmpoff] = hex[(int)(value & 0x0fL)];
				value >>= 4L;
			}
		}
		if (lpad != NUL)
		{
			for (int i = tmpoff - offset; i > 0; i--)
			{
				chars[--tmpoff] = lpad;
			}
		}
		return;
	}

	protected static void doGetFloatCharsI(
		int width, int fracDigits, 
		int signs, int seps, char lpad, 
		boolean sign, int mantissa, int exponent, 
		char[] chars, int offset)
	{	
		// manipulating intpart, fracpart

		int intpart, fracpart = 0;
		// shiftCount is the number of fraction bits; if it is zero or less the value is an integer
		// and fracpart stays 0, so the fraction prints as zeros.
		int shiftCount = 150 - exponent;
		if (shiftCount <= 0)
		{
			intpart = mantissa << (-shiftCount);
		}
		else // if (shiftCount > 0)
		{
			intpart = mantissa >> shiftCount;
			
			// manipulating fracpart

			int masks = Integer.MAX_VALUE >> (31 - shiftCount);	// mantissa mask
			// Each pass takes the next decimal digit as mtmp >> shiftCount and keeps the rest
			// under the low-bit mask; for 1.5f with shift 23, the fraction 0x400000 × 10 yields
			// digit 5, then 0, so 2 digits give fracpart 50.
			int mtmp = (mantissa & masks) * 10;
			for (int ccounter = fracDigits; ccounter > 0; ccounter--)
			{
				fracpart = (fracpart * 10) + (mtmp >> shiftCount);
				mtmp = (mtmp & masks) * 10;
			}

			// rounding (half to even)
			switch (compareWithHalf(fracDigits, mtmp, shiftCount))
			{
			// compareWithHalf returns 1 above half, 0 for exactly half and -1 below; an exact half
			// is left as is when the last kept digit is even, and otherwise falls through to round
			// up.
			case 0:
				if ((fracDigits > 0 && (fracpart & 1) == 0) || 
					fracDigits == 0 && (intpart & 1) == 0)
				{
					break;
				}
				// fall through
			case 1:
				// A carry widens fracpart past fracDigits; 2 digits with 99 become 100, so intpart
				// rises and fracpart resets. With no fraction digits 0 becomes 1, which always
				// carries into intpart.
				fracpart++;
				if (decimalwidth(fracpart) > fracDigits)
				{
					intpart++;
					fracpart = 0;
				}
				break;
			default:
				break;
			}
		}

		char separator = (char)((seps >> 16) & 0xffff);
		// A result that rounds to zero loses its sign, so -0.001f with 2 digits prints as 0.00.
		char signChar = (intpart == 0 && fracpart == 0) ?
			NUL :
			(sign ?
			 (char)(signs & 0xffff) :
			 (char)((signs >> 16) & 0xffff));
		int clen = charlength(signChar, separator, intpart);

		// The integer part gets the width minus the point and fraction digits, so width 7 with 2
		// digits leaves 4; a width of zero or less sizes it exactly.
		int actualWidth = width;
		if (width > 0)
		{
			if (fracDigits > 0)
			{
				actualWidth = width - (1 + fracDigits);
			}
		}
		else
		{
			actualWidth = clen;
		}

		if (actualWidth >= clen)
		{
			doGetIntChars(actualWidth, signChar, separator, lpad, intpart, chars, offset);
			if (fracDigits > 0)
			{
				int tmpoff = offset + actualWidth;
				chars[tmpoff] = (char)(seps & 0xffff);	// decimal separator

				// Zero padding to fracDigits keeps leading fraction zeros, so fracpart 5 with 2
				// digits prints "05".
				doGetIntChars(fracDigits, NUL, NUL, '0', fracpart, chars, tmpoff + 1);
			}
		}
		else
		{
			getOverflowChars(width, fracDigits, seps, chars, offset);
		}
		return;
	}

	protected static void doGetFloatCharsL(
		int width, int fracDigits,
		int signs, int seps, char lpad,
		boolean sign, int mantissa, int exponent,
		char[] chars, int offset)
	{
		// manipulating intpart, fracpart

		long intpart, fracpart = 0L;
		int shiftCount = 150 - exponent;
		if (shiftCount <= 0)
		{
			// Widening before the shift keeps bits above bit 31.
			intpart = (long)mantissa << (-shiftCount);
		}
		else // if (shiftCount > 0)
		{
			// manipulating fracpart
			long masks = Long.MAX_VALUE >> (63 - shiftCount);	// mantissa mask
			// An int shift uses only the low five bits of its count, and this path can have shift
			// counts of 32 or more; the guard gives 0 directly whenever mantissa is below
			// 2^shiftCount.
			intpart = (mantissa > masks) ? (mantissa >> shiftCount) : 0L;

			// Fraction bits times 10 are held in a long, which fits since the shift count here is
			// at most 59.
			long mtmp = (mantissa & masks) * 10L;
			for (int ccounter = fracDigits; ccounter > 0; ccounter--)
			{
				fracpart = (fracpart * 10L) + (mtmp >> shiftCount);
				mtmp = (mtmp & masks) * 10L;
			}

			// rounding (half to even)
			switch (compareWithHalf(fracDigits, mtmp, shiftCount))
			{
			case 0:
				if ((fracDigits > 0 && (fracpart & 1L) == 0L) || 
					fracDigits == 0 && (intpart & 1L) == 0L)
				{
					break;
				}
				// fall through
			case 1:
				fracpart += 1L;
				if (decimalwidth(fracpart) > fracDigits)
				{
					intpart += 1L;
					fracpart = 0L;
				}
				break;
			default:
				break;
			}
		}

		doGetFixedCharsL(
			width, fracDigits,
			signs, seps, lpad,
			sign,
			intpart, fracpart,
			chars, offset);
		return;
	}

	protected static void doGetDoubleCharsL(
		int width, int fracDigits, 
		int signs, int seps, char lpad, 
		boolean sign, long mantissa, int exponent, 
		char[] chars, int offset)
	{
		// manipulating intpart, fracpart

		long intpart, fracpart = 0L;
		int shiftCount = 1075 - exponent;
		if (shiftCount <= 0)
		{
			// The caller's bit-length check keeps this shift below 63 bits.
			intpart = mantissa << (-shiftCount);
		}
		else // if (shiftCount > 0)
		{
			intpart = mantissa >> shiftCount;
			
			// manipulating fracpart

			long masks = Long.MAX_VALUE >> (63 - shiftCount);	// mantissa mask
			long mtmp = (mantissa & masks) * 10L;
			for (int ccounter = fracDigits; ccounter > 0; ccounter--)
			{
				fracpart = (fracpart * 10L) + (mtmp >> shiftCount);
				mtmp = (mtmp & masks) * 10L;
			}

			// rounding (half to even)
			switch (compareWithHalf(fracDigits, mtmp, shiftCount))
			{
			case 0:
				if ((fracDigits > 0 && (fracpart & 1L) == 0L) || 
					fracDigits == 0 && (intpart & 1L) == 0L)
				{
					break;
				}
				// fall through
			case 1:
				fracpart += 1L;
				if (decimalwidth(fracpart) > fracDigits)
				{
					intpart += 1L;
					fracpart = 0L;
				}
				break;
			default:
				break;
			}
		}

		doGetFixedCharsL(
			width, fracDigits, 
			signs, seps, lpad, 
			sign, 
			intpart, fracpart, 
			chars, offset);
		return;
	}

	protected static void doGetFixedCharsL(
		int width, int fracDigits,
		int signs, int seps, char lpad,
		boolean sign, 
		long intpart, long fracpart,
		char[] chars, int offset)
	{
		// Shared by the long-based float and double paths and by getIEEE754Chars; the layout
		// matches doGetFloatCharsI but uses doGetLongChars.
		char separator = (char)((seps >> 16) & 0xffff);
		char signChar = (intpart == 0L && fracpart == 0L) ?
			NUL :
			(sign ?
			 (char)(signs & 0xffff) :
			 (char)((signs >> 16) & 0xffff));
		int clen = charlength(signChar, separator, intpart);

		int actualWidth = width;
		if (width > 0)
		{
			if (fracDigits > 0)
			{
				actualWidth = width - (1 + fracDigits);
			}
		}
		else
		{
			actualWidth = clen;
		}

		if (actualWidth >= clen)
		{
			doGetLongChars(actualWidth, signChar, separator, lpad, intpart, chars, offset);
			if (fracDigits > 0)
			{
				int tmpoff = offset + actualWidth;
				chars[tmpoff] = (char)(seps & 0xffff);	// decimal separator
				
				doGetLongChars(fracDigits, NUL, NUL, '0', fracpart, chars, tmpoff + 1);
			}
		}
		else
		{
			getOverflowChars(width, fracDigits, seps, chars, offset);
		}
		return;
	}

	protected static DecimalFormat getDecimalFormat(
		int width, int fracDigits,
		char lpadChar)
	{
		// Formats are cached per width, fracDigits and pad, and created only on a miss.
		String dfKey = getDFKey(width, fracDigits, lpadChar);

		DecimalFormat df = (DecimalFormat)dfCache.get(dfKey);
		if (df == null)
		{
			// Ensures room for "0." plus the fraction digits; width 0 with 2 digits gives "0.##",
			// and width 7 gives "###0.##".
			width = Math.max(width, (fracDigits > 0) ? fracDigits + 2 : 1);
			char[] formatPattern = new char[width];
			for (int i = width - 1; i >= 0; i--)
			{
				formatPattern[i] = lpadChar;
			}
			if (fracDigits > 0)
			{
				formatPattern[width - (fracDigits + 1) - 1] = '0';
				formatPattern[width - (fracDigits + 1)] = '.';
			}
			else
			{
				formatPattern[width - 1] = '0';
			}
			df = new DecimalFormat(new String(formatPattern));
			// The '#' count after the point sets the maximum fraction digits, and this minimum
			// forces trailing zeros, so output has exactly fracDigits of them.
			df.setMinimumFractionDigits(fracDigits);
			dfCache.put(dfKey, df);

			// The separator comes from the format's locale symbols and is cached so
			// getIEEE754Chars knows which char ends the integer digits.
			Character decimalSeparatorObj = new Character(df.getDecimalFormatSymbols().getDecimalSeparator());

			separatorCache.put(df, decimalSeparatorObj);
		}
		return df;
	}

	protected static char getDecimalSeparator(DecimalFormat df)
	{
		// A format not made by getDecimalFormat has no entry, and unboxing the null then throws
		// NullPointerException.
		return ((Character)separatorCache.get(df)).charValue();
	}

	/**
	 * This constructor is meant to prevent the class being instantiated.
	 */
	private NumberDigitizer()
	{
		return;
	}

	private static String getDFKey(int width, int fracDigits, char lpadChar)
	{
		// Builds "0x" + 8 hex digits of width, ",0x" + 8 of fracDigits, ",0x" + 4 of the pad char;
		// width 7, 2 digits and '#' give "0x00000007,0x00000002,0x0023".
		int index = 0;

		dfKeyChars[index++] = '0';
		dfKeyChars[index++] = 'x';
		for (int i = width, shiftCount = 8 * 4 - 4; shiftCount >= 0; shiftCount -= 4)
		{
			dfKeyChars[index++] = HEX_DIGITS[(i >> shiftCount) & 0x0f];
		}
		dfKeyChars[index++] = ',';
		dfKeyChars[index++] = '0';
		dfKeyChars[index++] = 'x';
		if (fracDigits > 0)
		{
			for (int i = fracDigits, shiftCount = 8 * 4 - 4; shiftCount >= 0; shiftCount -= 4)
			{
				dfKeyChars[index++] = HEX_DIGITS[(i >> shiftCount) & 0x0f];
			}
		}
		else
		{
			// A fracDigits of zero or less is encoded as zero, so negative counts share the format
			// for 0.
			for (int shiftCount = 8 * 4 - 4; shiftCount >= 0; shiftCount -= 4)
			{
				dfKeyChars[index++] = HEX_DIGITS[0];
			}
		}
		dfKeyChars[index++] = ',';
		dfKeyChars[index++] = '0';
		dfKeyChars[index++] = 'x';
		for (int i = lpadChar, shiftCount = 4 * 4 - 4; shiftCount >= 0; shiftCount -= 4)
		{
			dfKeyChars[index++] = HEX_DIGITS[(i >> shiftCount) & 0x0f];
		}

		return new String(dfKeyChars, 0, index);
	}

	private static int compareWithHalf(int fdigits, int mtmp, int shiftCount)
	{
		// mtmp >> shiftCount is the first dropped digit: 6 to 9 means above half, 0 to 4 below,
		// and 5 is decided by whether any later digit is nonzero.
		switch (mtmp >> shiftCount)
		{
		case 5:
			int masks = Integer.MAX_VALUE >> (31 - shiftCount);
			// Scans the remaining digits, up to DOUBLE_FRACTION_DIGITS counted from fdigits, and
			// returns 1 at the first nonzero one.
			for (int ccounter = fdigits; ccounter < DOUBLE_FRACTION_DIGITS; ccounter++)
			{
				mtmp = (mtmp & masks) * 10;
				if ((mtmp >> shiftCount) != 0)
				{
					return 1;
				}
			}
			return 0;
		case 6:
		case 7:
		case 8:
		case 9:
			return 1;
		default:
			return -1;
		}
	}

	private static int compareWithHalf(int fdigits, long mqtmp, int shiftCount)
	{
		// The dropped digit is between 0 and 9, so narrowing it to int loses nothing.
		switch ((int)(mqtmp >> shiftCount))
		{
		case 5:
			long masks = Long.MAX_VALUE >> (63 - shiftCount);
			for (int ccounter = fdigits; ccounter < DOUBLE_FRACTION_DIGITS; ccounter++)
			{
				mqtmp = (mqtmp & masks) * 10L;
				if ((mqtmp >> shiftCount) != 0L)
				{
					return 1;
				}
			}
			return 0;
		case 6:
		case 7:
		case 8:
		case 9:
			return 1;
		default:
			return -1;
		}
	}
}

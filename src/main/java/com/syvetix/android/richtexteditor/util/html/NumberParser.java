package com.syvetix.android.richtexteditor.util.html;

/**
 * Like Integer.parseInt, but also recognizes octal (0...) and hexadecimal (0x..., #...) strings.
 */
public class NumberParser {
	/**
	 * Parse a string that holds a number.
	 *
	 * @param string the string holding the number.
	 * @param defaultVal the value returned when the string is null
	 * @return the integer
	 * @throws NumberFormatException if the string which is given cannot be parsed.
	 */
	static public final int parseInt(CharSequence string, int defaultVal) {
		if (string == null)
			return defaultVal;
		final String sValue = string.toString();

		final int len = sValue.length();
		int i = 0, sign = 1;

		if(len > 0 && '-' == sValue.charAt(i)){
			sign = -1;
			i++;
		}
		if (i == len)
			throw new NumberFormatException("No digits in \"" + sValue + "\"");

		int radix = 10;
		// A lone "0" returns 0. "012" is octal and gives 10. "0x1F" and "#1F" both give 31, and
		// "-0x10" gives -16.
		if('0'==sValue.charAt(i)) {
			if(i==len-1) return 0;
			char ch = sValue.charAt(i+1);
			if('x'==ch || 'X'==ch) {
				radix = 16;
				i += 2;
			} else {
				radix = 8;
				i++;
			}
		} else if ('#'==sValue.charAt(i)) {
			radix = 16;
			i++;
		}

		return sign * Integer.parseInt(sValue.substring(i), radix);
	}
}

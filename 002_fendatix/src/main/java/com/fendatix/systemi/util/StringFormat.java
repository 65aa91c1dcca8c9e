/*
 * Reversibly rotates the letters and digits of a string through a 62-symbol alphabet and exposes
 * this as a java.text.Format. Each rotation is driven by a pseudo-random state that restarts from
 * fixed seeds on every call. format applies the configured offset and parseObject applies its
 * complement, so parsing formatted text restores it. Other characters pass through unchanged and
 * do not advance the state.
 */
package com.fendatix.systemi.util;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class StringFormat extends Format {
	static final int SCRAMBLE_BASE   = 54;
	static final int OBFUSCATE_BASE  = 62;

	/**
	 * Default 26 formats with offset 26 and parses with 62 - 26 = 36; for a state value s the two
	 * shifts sum to s * 62, a whole turn.
	 */
	int ofs = 26;

	void setOffset(int i) { ofs = i; }

	@Override
	public StringBuffer format(Object start, StringBuffer result, FieldPosition prev) {
		// Any other argument, including null, throws IllegalArgumentException.
		if (start instanceof String) {
			int boff = makeObfuscateOffset(ofs);
			result.append(obfuscate((String) start, boff));
			return result;
			}
		else throw new IllegalArgumentException();
	}

	@Override
	public Object parseObject(String result, ParsePosition prev) {
		// Ignore the passed-in position and just eat the whole string, regardless.
		int boff = invertObfuscateOffset(makeObfuscateOffset(ofs));
		prev.setIndex(result.length());
		return obfuscate(result, boff);
		}

	static int makeScrambleOffset(int offset) { return offset % SCRAMBLE_BASE;  }
	static int makeObfuscateOffset(int offset) { return offset % OBFUSCATE_BASE;}
	static int invertScrambleOffset(int offset) { return SCRAMBLE_BASE - makeScrambleOffset(offset); }
	public static int invertObfuscateOffset(int offset) { return OBFUSCATE_BASE - makeObfuscateOffset(offset); }

	static char rotateChar(char c, int offset) {
		char old_c;
		if (Character.isUpperCase(c)) old_c = (char) (c - 'A');          // 0-25
		else if (Character.isLowerCase(c)) old_c = (char) ((c - 'a')+26);// 26-51
		else if (c == '-') old_c = '4';
		else old_c = '5';
		// The 54 slots are A-Z as 0-25, a-z as 26-51, '-' as 52 (the char value of '4') and
		// anything else as 53, which comes back as ':'.
		char new_c = (char) ((old_c + offset) % SCRAMBLE_BASE);
		if (new_c < 26) new_c += 'A';
		else if (new_c < 52) new_c = (char) (new_c - 26 + 'a');
		else if (new_c == '4') new_c = '-';
		else if (new_c == '5') new_c = ':';
		return new_c;
		}

	static char rotateAlphaDigitChar(char c, int offset) {
		char old_c;
		if (Character.isUpperCase(c)) old_c = (char) (c - 'A');          // 0-25
		else if (Character.isLowerCase(c)) old_c = (char) ((c - 'a')+26);// 26-51
		else old_c = (char) ((c - '0')+52);
		char new_c = (char) ((old_c + offset) % OBFUSCATE_BASE);
		if (new_c < 26) new_c += 'A';
		else if (new_c < 52) new_c = (char) (new_c - 26 + 'a');
		else new_c += '0' - 52;
		return new_c;
		}

	static char scrambleChar(char c, FormatState fms, int offset) {
		long state = fms.state0 + fms.state1;
		// Shifting left and then unsigned right by 32 keeps the low 32 bits as a non-negative
		// value, so the remainder stays in range.
		state <<= 32;
		state >>>= 32;
		char newc = rotateChar(c, (int) ( (state % SCRAMBLE_BASE) * offset));
		fms.state1 = (fms.state0 + fms.state1) ^ fms.state0;
		fms.state1 <<= 32;
		fms.state1 >>>= 32;
		fms.state0 = (fms.state1 * fms.state0) ^ fms.state1;
		fms.state0 <<= 32;
		fms.state0 >>>= 32;
		return newc;
		}

	static char obfuscateChar(char c, FormatState fms, int offset) {
		long state = ~fms.state0 + fms.state1;
		state <<= 32;
		state >>>= 32;
		char newc = rotateAlphaDigitChar(c, (int) ( (state % OBFUSCATE_BASE) * offset));
		fms.state1 = (fms.state0 + ~fms.state1) ^ fms.state0;
		fms.state1 <<= 32;
		fms.state1 >>>= 32;
		fms.state0 = (fms.state1 * fms.state0) ^ fms.state1;
		fms.state0 <<= 32;
		fms.state0 >>>= 32;
		return newc;
		}

	public static String obfuscate(String str, int offset) {
		// Fixed seeds make each call replay the same shift sequence, which the complementary
		// offset then undoes.
		FormatState fms = new FormatState(159356L, 9475983L);
		char[] chars = str.toCharArray();
		int cmax = chars.length;
		StringBuffer sb = new StringBuffer(cmax);
		int ci = 0;
		// Runs of separators are copied as is; each letter or digit takes one state step.
		while (ci < cmax) {
			while (ci < cmax && ! Character.isLetterOrDigit(chars[ci])) sb.append(chars[ci++]);
			while (ci < cmax && Character.isLetterOrDigit(chars[ci])) sb.append(obfuscateChar(chars[ci++], fms, offset));
			}
		return sb.toString();
		}

}

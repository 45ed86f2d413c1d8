/*
 * Sets text widths for the sample project: doGetCharWidth returns 1 when doIsStandardWidthChar
 * finds only chars below 0x100 or in 0xFF61–0xFF9F, and 2 otherwise. Strings are converted
 * unchanged.
 */
package dortavan.beans.sample;

import dortavan.util.DLocalizedUtility;

/**
	サンプル・プロジェクトの文字幅の判定<br>
	半角(Latin-1、半角カナ)を標準幅、それ以外を全角(幅2)とする。<br>
**/
public class LocalizedUtility extends DLocalizedUtility {

	protected boolean doIsStandardWidthChar(String s) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// A single char outside both ranges, such as 0x3042, makes the whole string width 2.
			// An empty string is width 1.
			if (c >= 0x100 && (c < 0xFF61 || c > 0xFF9F)) {
				return false;
			}
		}
		return true;
	}

	protected int doGetCharWidth(String s) {
		return doIsStandardWidthChar(s) ? 1 : 2;
	}

	protected String doConvertToLocalizedString(String value) {
		return value;
	}
}

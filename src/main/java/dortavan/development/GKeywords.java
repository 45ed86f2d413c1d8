/*
 * Holds a list of strings as a single comma-joined buffer. The setters and addKeyword build the
 * text, getKeywords splits it back into an array, and save or restore carry the raw text. A string
 * that itself contains a comma comes back as separate entries.
 */
package dortavan.development;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
	Graphical Sheet供の最新Version番号を管理するためのクラス<br>
 */
public class GKeywords {
	private static final String DELIMETER = ",";
	private StringBuffer keywords;

	public static GKeywords restore(String backup) {
		return new GKeywords(backup);
	}

	public GKeywords() {
	}

	public GKeywords(String backup) {
		setKeywords(backup);
	}

	public GKeywords(String[] keywords) {
		setKeywords(keywords);
	}

	public void setKeywords(String backup) {
		keywords = new StringBuffer(backup);
	}

	public void setKeywords(String[] keywords) {
		this.keywords = new StringBuffer(keywords[0]);
		for (int i = 1; i < keywords.length; ++i)
			this.keywords.append(DELIMETER + keywords[i]);
	}

	public String[] getKeywords() {
		if(keywords==null) return null;
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(keywords.toString(), DELIMETER);
		try {
			for (;;) {
				v.addElement(st.nextToken());
			}
		} catch (NoSuchElementException nsee) {
			// 正常終了
		}

		String[] keys = new String[v.size()];
		v.copyInto(keys);
		return keys;
	}

	public void addKeyword(String keyword) {
		if(keywords==null) {
			keywords = new StringBuffer();
		}
		// On a fresh object the text starts with a comma, so adding "a" then "b" gives ",a,b";
		// getKeywords skips empty tokens and still returns {"a","b"}.
		keywords.append(DELIMETER + keyword);
	}

	public String save() {
		return keywords.toString();
	}

	public String toString() {
		return keywords.toString();
	}
}

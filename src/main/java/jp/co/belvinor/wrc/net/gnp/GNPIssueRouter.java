/*
 * Routes incoming issues to data circulators. It is a Hashtable whose keys are tag strings and
 * whose values are circulators, with a parallel Vector of the original tag objects that keys()
 * returns. receiveIssue reads body tokens: a tag-enum followed by an enum-enum hands each tag's
 * value enumeration to the circulator registered under that tag's string. Putting a second
 * circulator under an existing tag chains it onto the first rather than replacing it. An exception
 * from one circulator is logged to the topic's error writer and the remaining tags are still
 * delivered.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import jp.co.belvinor.wrc.util.Util;

public class GNPIssueRouter
	extends Hashtable
	implements GNPTopicSubscriber {

	public static final GNPDataTag GENERIC_HEADER_TAG =
		new GNPDataTag(1, 0x00100001L, 1);

	public final GNPDataTag dtag;

	public GNPDataTag getHeaderTag () {
		return dtag;
	}

	public void receiveIssue (GNPIssue issue) {
		switch (issue.nextBodyToken()) {
		case GNPIssue.TT_TAG_ENUM:
			carryTaggedValues(issue);
			break;
		case GNPIssue.TT_MIXED_ENUM:
			carryMixedValues(issue);
			break;
		default:
			throw createRuntimeException("Unexpected token-type", String.valueOf(issue.ttype));
		}
	}

	public void setTopic (GNPTopic topic) {
		this.topic = topic;
	}

	public GNPIssueRouter (GNPDataTag dtag) {
		this.dtag = dtag;
	}

	public GNPIssueRouter () {
		this.dtag = GENERIC_HEADER_TAG;
	}

	/**
	 * Yields the GNPDataTag objects in registration order, not the String keys actually stored in
	 * the table.
	 */
	public synchronized Enumeration keys () {
		return dtags.elements();
	}

	/**
	 * Compares by identity against every value each circulator enumerates, so an equal but
	 * distinct object gives false.
	 */
	public synchronized boolean contains (final Object value) {
		Enumeration circulators = elements();
		while (circulators.hasMoreElements()) {
			Enumeration values = ((GNPDataCirculator) circulators.nextElement()).elements();

			while (values.hasMoreElements()) {
				if (values.nextElement() == value) return true;
			}
		}
		return false;
	}

	// キーがnullの場合、エラーとする
	public synchronized Object get (final Object key) {

		if ( null == key ) {
			throw new IllegalArgumentException( "key is null" );
		}

		// Tags are turned into their tag string to match the String keys doPut stores; any other
		// key goes through String.valueOf, so passing a tag string directly finds the same entry.
		return super.get(key instanceof GNPDataTag ? ((GNPDataTag) key).toTagString() : String.valueOf(key));
	}

	public synchronized Object put (final Object key, final Object value) {
		// The putting flag is true only while doPut runs its own super.put, so that nested call
		// stores directly; every outside call goes to doPut and needs a GNPDataTag key and a
		// GNPDataCirculator value, or the casts throw.
		return putting ? super.put(key, value) : doPut((GNPDataTag) key, (GNPDataCirculator) value);
	}

	public synchronized Object remove (final Object key) {
		String tag = ((GNPDataTag) key).toTagString();
		// Walks backwards so removeElementAt does not shift indices still to be visited; every tag
		// with a matching string is dropped.
		for (int i = dtags.size(); i-- > 0; ) {
			if (((GNPDataTag) dtags.elementAt(i)).toTagString().equals(tag)) dtags.removeElementAt(i);
		}
		return super.remove(tag);
	}

	public String toString () {
		return Util.getClassName(this) + '@' + hashCode() + super.toString();
	}

	protected void carryTaggedValues (GNPIssue issue) {
		Enumeration tags = issue.denum;
		int ntag = issue.dcount;

		switch (issue.nextBodyToken()) {
		case GNPIssue.TT_ENUM_ENUM:
			{
				// Takes bits 16 to 30 of aux, e.g. aux 0x00050000 gives 5.
				int row = (issue.aux >> 16) & 0x7FFF;	// cast to short & mask with 0x7FFF
				carryTagsAndValueArrays(issue, tags, ntag, issue.denum, row);
			}
			break;
		default:
			throw createRuntimeException("Unexpected token-type", String.valueOf(issue.ttype));
		}
	}

	protected volatile GNPTopic topic;

	protected void carryMixedValues (GNPIssue issue) {
		if ((issue.sub_flags & 0x40) != 0x40) {	// not tag-including
			throw createRuntimeException("Tag not contained", String.valueOf(issue.sub_flags));
		}

		throw createRuntimeException("Not implemented yet", "carryMixedValues(GNPIssue)");
	}

	protected void carryTagsAndValues (GNPIssue issue, Enumeration tags, Enumeration values, int ntag) {
		while (ntag-- > 0 ) {

			GNPDataTag tag = (GNPDataTag) tags.nextElement();
			// A tag with no registered circulator leaves this null, and the resulting exception is
			// caught and logged below like any circulation failure.
			GNPDataCirculator circulator = (GNPDataCirculator) get(tag.toTagString());

			try {
				circulator.circulate((GNPDataValue) values.nextElement());
			} catch (Exception ex) {
				PrintWriter err = getErr();
				perror(err, "Exception occurred during circulating data-value", issue);
				ex.printStackTrace(err);
			}
		}
	}

	protected void carryTagsAndValueArrays (GNPIssue issue, Enumeration tags, int ntag, Enumeration values, int nsmp) {
		while (ntag-- > 0 ) {
			GNPDataTag tag = (GNPDataTag) tags.nextElement();
			GNPDataCirculator circulator = (GNPDataCirculator) get(tag.toTagString());

			try {
				circulator.circulate((Enumeration) values.nextElement());
			} catch (Exception ex) {
				PrintWriter err = getErr();
				perror(err, "Exception occurred during circulating data-value-array", issue);
				ex.printStackTrace(err);
			}
		}
	}

	protected Object doPut (final GNPDataTag dtag,
							final GNPDataCirculator circulator) {
		// Only a single unchained circulator may be registered; chaining is done here, one at a
		// time.
		if (circulator.isChained()) {
			throw new IllegalArgumentException("chain of :GNPDataCirculator is out of consideration.");
		}

		String tag = dtag.toTagString();
		GNPDataCirculator existings = (GNPDataCirculator) super.get(tag);

		// A repeated tag chains the new circulator onto the stored one, leaving the table and
		// dtags unchanged, and returns null instead of a previous value.
		if (existings != null) {
			existings.chain(circulator);
			return null;		// Hashtable VIOLATION
		}

		try {
			putting = true;
			super.put(tag, circulator);
			dtags.addElement(dtag);
		} finally {
			putting = false;
		}

		return null;
	}

	protected final Vector dtags = new Vector();
	protected boolean putting = false;

	protected PrintWriter getErr () {
		try {
			// With no topic set, the call throws and output falls back to Util.SYSTEM_ERR.
			return topic.getErr();
		} catch (NullPointerException ex) {
			return Util.SYSTEM_ERR;
		}
	}

	protected void perror (PrintWriter err, String message) {
		Util.perror(err, this, message);
	}

	protected void perror (PrintWriter err, String message, Object param) {
		Util.perror(err, this, message, param);
	}

	protected RuntimeException createRuntimeException (String message, Object param) {
		return new RuntimeException(this + ": " + message + ": " + param);
	}

}

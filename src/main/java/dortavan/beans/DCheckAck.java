/*
 * The same unacknowledged-alarm check as DCheckTag under another type name, with only a
 * no-argument constructor.
 */
package dortavan.beans;

public
class DCheckAck extends DCheckTag {

    public
    DCheckAck()
    {
	super();
    }
}

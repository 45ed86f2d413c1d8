/*
 * Client session carrying fixed type, instance and attribute ids, and passing its constructor
 * arguments unchanged to DClientSession.
 */
package dortavan.net.client;

import dortavan.beans.DComponent;

import java.util.Vector;

public class DControlSession extends DClientSession {

    ////////////////////////////////////////////////////////////
    // Constants

    protected static final int CONTROLLER_TYPE_ID = 1;

    /**
     * Sets bits 20 and 0, giving 1048577.
     */
    protected static final int CONTROLLER_INSTANCE_ID = 1 << 20 | 1;

    /**
     * Ten consecutive ids, 0xaa through 0xb3.
     */
    protected static final int[] CONTROLLER_ATTR_ID = {
	0xaa, 0xab, 0xac, 0xad, 0xae, 0xaf, 0xb0, 0xb1, 0xb2, 0xb3
    };

    ////////////////////////////////////////////////////////////
    // Construnctor

    public DControlSession(DComponent flushee, Vector mlinks) {
	super(flushee, mlinks);
    }

    /**
     * Also forwards servId to the superclass.
     */
    public DControlSession(DComponent flushee, Vector mlinks, int servId) {
	super(flushee, mlinks, servId);
    }
}

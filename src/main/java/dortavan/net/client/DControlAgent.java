/*
 * Service agent whose sessions are DControlSession instances built from the given component and
 * vector.
 */
package dortavan.net.client;

import dortavan.beans.DComponent;

import java.util.Vector;

public class DControlAgent extends DServiceAgent {

    ////////////////////////////////////////////////////////////
    // Contructor

    public DControlAgent(DGNPCommunicator comm) {
	super(comm);
    }

    ////////////////////////////////////////////////////////////
    // Methods

    protected DClientSession createSession(DComponent flushee, Vector mlinks) {
	// Uses the two-argument constructor, so no service id is passed.
	return new DControlSession(flushee, mlinks);
    }
}

package dortavan.beans.ctrl;

import dortavan.beans.DComponent;
import dortavan.beans.Viewer;

import java.awt.Component;
import java.awt.event.ComponentEvent;

/**
 * The event fired by viewers about controllers and authorization.
 */
public class ControlEvent extends ComponentEvent {

	// system and application constants, attributes, methods ////////////////
	public static final 	int CONTROLLER_REQUESTED = 0x400;				// Controller's requested to fire
	public static final 	int CONTROLLER_SHOWN = 0x401;					// Controller's asked to be displayed
	public static final 	int CONTROLLER_HIDDEN = 0x402;					// Controller's being hidden
	public static final 	int CONTROLLER_FAILED = 0x403;					// Request to show the Controller failed
	public static final 	int CONTROLLER_NOT_FOUND = 0x404;				// Request to show the Controller failed: there is no such component
	public static final 	int CONTROLLER_TIMED_OUT = 0x405;				// The process of showing the Controller was timed out
	public static final 	int AUTHORIZATION_REQUESTED = 0x800;			// The viewer asked to give it an authorization
	public static final 	int AUTHORIZATION_ACQUIRED = 0x801;				// Authorization was acquired
	public static final 	int AUTHORIZATION_FAILED = 0x802;				// Failure on authorization
	public static final 	int AUTHORIZATION_REJECTED = 0x803;				// Someone else has the authorization already
	public static final 	int AUTHORIZATION_TIMED_OUT = 0x804;			// The authorization was timed out

	// attributes ///////////////////////////////////////////////////////////
	protected DComponent target;

	// constructor /////////////////////////////////////////////////////////
	public ControlEvent(Viewer gen, DComponent target, int id) {
		super((Component) gen, id);
		this.target = target;
	}

	// attribute accessors ////////////////////////////////////////////////
	public Viewer getViewer() {
		return (Viewer) source;
	}

	public DComponent getTarget() {
		return target;
	}

	// tools /////////////////////////////////////////////////////////
	public String paramString() {
		return (id == CONTROLLER_REQUESTED ? "CONTROLLER_REQUESTED" :
			(id == CONTROLLER_SHOWN ? "CONTROLLER_SHOWN" :
				(id == CONTROLLER_HIDDEN ? "CONTROLLER_HIDDEN" :
					(id == CONTROLLER_FAILED ? "CONTROLLER_FAILED" :
						(id == CONTROLLER_NOT_FOUND ? "CONTROLLER_NOT_FOUND" :
							(id == CONTROLLER_TIMED_OUT ? "CONTROLLER_TIMED_OUT" :
								(id == AUTHORIZATION_REQUESTED ? "AUTHORIZATION_REQUESTED" :
									(id == AUTHORIZATION_ACQUIRED ? "AUTHORIZATION_ACQUIRED" :
										(id == AUTHORIZATION_FAILED ? "AUTHORIZATION_FAILED" :
											(id == AUTHORIZATION_REJECTED ? "AUTHORIZATION_REJECTED" :
												(id == AUTHORIZATION_TIMED_OUT ? "AUTHORIZATION_TIMED_OUT" : "unknown type")))))))))));
	}
}

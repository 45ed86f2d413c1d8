/*
 * Runs a GNP session whose open, close and flush are each done by subscribing a topic of a fixed
 * type under a fixed key. Incoming issues are dispatched by type: some go to the base Session,
 * block start and end switch buffering on and off. Certification flushes the flushable given at
 * construction. Topic rejection and timeout are fanned out to every listener, which must be a
 * GNPSessionListener. OpenCloseTopic accepts itself as soon as its apply request is written and
 * passes that acceptance on to the session.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.Session;
import jp.co.belvinor.wrc.net.SessionListener;
import jp.co.belvinor.wrc.net.Topic;

public class GNPSession
	extends Session
	implements GNPConstants {

	protected GNPSession () {
		this(null);
	}

	private static final String KEY_OPEN_SESSION	= "OPEN_SESSION";
	private static final String KEY_CLOSE_SESSION	= "CLOSE_SESSION";
	private static final String KEY_FLUSH_SESSION	= "FLUSH_SESSION";

	protected GNPFlushable flushee;

	public GNPSession (GNPFlushable flushee) {
		this.flushee = flushee;
	}

    public void addSessionListener (SessionListener listener) {
        // The cast makes any non-GNP listener fail at registration, which keeps the casts in the
        // informers below from failing later.
        super.addSessionListener((GNPSessionListener) listener);
    }

	protected void doOpen () {
		doSubscribeTopic(KEY_OPEN_SESSION, new OpenCloseTopic(16), true);
	}

	protected void doCloseImpl () {
		doSubscribeTopic(KEY_CLOSE_SESSION, new OpenCloseTopic(17), true);
	}

	protected void doFlush () {
		subscribeTopic(KEY_FLUSH_SESSION,
						 new GNPTopic(18, 0, 0));
	}

	protected void doCloseAccepted (final Issue cancel) {
		((GNPCommunicator) comm).removeSession(this);
	}

	protected void doCertify () {
		try {
			// A failing flush is logged with the flushee and not rethrown.
			flushee.flush();
		} catch (Exception ex) {
			PrintWriter err = getErr();
			perror(err, "Exception occurred during flushing", flushee);
			ex.printStackTrace(err);
		}
	}

	protected void doArrangeIssue (final Issue issue) {
		GNPIssue gnp_msg = (GNPIssue) issue;
		// Types -127 to -125 and change notifications go to the base class; any unlisted type is
		// only logged and dropped.
		switch (gnp_msg.type) {
		case -127:
		case -126:
		case -125:
		case MSG_NOTIFY_CHANGE:
			Session_doArrangeIssue(gnp_msg);
			break;
		case MSG_BLOCK_START:
			setBuffered(true);
			break;
		case MSG_BLOCK_END:
			setBuffered(false);
			break;
		default:
			perror(getErr(), "Can't arrange GNP-message", gnp_msg);
		}
	}

	protected void Session_doArrangeIssue (final Issue issue) {
		super.doArrangeIssue(issue);
	}

    public void topicApplyRejected(final Topic topic, final Issue cancel) {
		// Each listener is cast to GNPSessionListener, which addSessionListener already enforced.
		informAllListeners(new Session.ListenerInformer() {
			public void informListener(SessionListener listener) {
				((GNPSessionListener) listener).topicApplyRejected(topic, cancel);
			}
		});
	}
	public void topicApplyTimeout(final Topic topic) {
		informAllListeners(new Session.ListenerInformer() {
			public void informListener(SessionListener listener) {
				((GNPSessionListener) listener).topicApplyTimeout(topic);
			}
		});
	}

	protected class OpenCloseTopic
		extends GNPTopic {

		protected OpenCloseTopic (int type) {
			super(type, 0, -1);
		}

		protected void doRequestApply (final DataOutput out) throws IOException {
			super.doRequestApply(out);
			// Accepts right after writing the request, so no response or timeout is awaited; that
			// is why the response and timeout callbacks below throw.
			accepted(null);
		}

		protected void doRequestCancel (final DataOutput out) throws IOException {
			throw createRuntimeException("Illegal method invokation", "doRequestCancel(DataOutput)");
		}

		protected void doApplyResponded (final Issue issue) {
			throw createRuntimeException("Illegal method invokation", "doApplyResponded(Issue)");
		}

		protected void doApplyAccepted (final Issue cload) {
			// Acceptance of this open or close topic is reported as acceptance of the enclosing
			// session.
			GNPSession.this.accepted(cload);
		}

		protected void doApplyTimeout () {
			throw createRuntimeException("Illegal method invokation", "doApplyTimeout()");
		}

		protected void doCarryIssueImpl (final Issue issue) {
			throw createRuntimeException("Illegal method invokation", "doCarryIssueImpl(Issue)");
		}

		protected void doShut () {
			super.doShut();
			// After the base shutdown the topic also detaches itself from the session.
			session.doExcludeTopic(this);
		}

		public void removed () {
			// The state is set to OFF before doRemoved runs.
			setState(OFF);
			doRemoved();
		}
	}

}

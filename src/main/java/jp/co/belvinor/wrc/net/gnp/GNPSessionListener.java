/*
 * Callback for a rejected topic apply, with the cancelling issue, or for an apply that timed out.
 */
package jp.co.belvinor.wrc.net.gnp;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.SessionListener;
import jp.co.belvinor.wrc.net.Topic;

public interface GNPSessionListener
	extends SessionListener {

	void topicApplyRejected(final Topic topic, final Issue cancel);
	void topicApplyTimeout(final Topic topic);
}

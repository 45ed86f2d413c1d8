package jp.co.belvinor.wrc.net.gnp;

/**
 * <p>Title: GNP Topic Subscriber</p>
 * <p>Description: Typical listener for use of topic/transaction.</p>
 */
public interface GNPTopicSubscriber
extends GNPConstants
{
	GNPDataTag getHeaderTag();
	void receiveIssue( GNPIssue is );
	void setTopic(GNPTopic tpc);
}

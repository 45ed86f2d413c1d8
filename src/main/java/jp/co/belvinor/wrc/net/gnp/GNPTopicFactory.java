/*
 * Builds GNPTopic objects for queries, updates, control and shutdown. Most methods pass a fixed
 * type code and defaults to the seven-argument createTopic, which constructs the topic and then
 * sets its sub_aux1, sub_aux2 and sub_time fields. The Vector overload of createQuery instead
 * builds the topic directly from GNPDataCirculator elements, holding the vector's lock while it
 * reads them.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>Title: T-GNP Topic Factory</p>
 * <p>Description: T-GNP Topic generalization.</p>
 */
public abstract class GNPTopicFactory
implements GNPConstants
{
	public GNPTopicFactory()
	{
	}

	public GNPTopic createQuery( int interval, GNPData data, GNPTopicSubscriber subs )
	{
		return createQuery( interval, 0, 0, null, data, subs );
	}

	public GNPTopic createQuery( int interval, int aux1, int aux2, GNPDataTime time, GNPData data, GNPTopicSubscriber subs )
	{
		return createTopic( 1, interval, aux1, aux2, time, data, subs );
	}

	public GNPTopic createUpdate( int ticks, GNPData data, GNPTopicSubscriber subs )
	{
		return createTopic( 2, ticks, data, subs );
	}

	public GNPTopic createControl( GNPTopicSubscriber subs )
	{
		return createTopic( 3, 0, null, subs );
	}

	public GNPTopic createShutdown( GNPTopicSubscriber subs )
	{
		return createTopic( 41, 32, null, subs );
	}

	public GNPTopic createQuery( int interval, Vector cirvec )
	{
		synchronized( cirvec )
		{
			// Size and element reads happen under the vector's own lock, so other synchronized
			// Vector calls cannot change it between the size check and elementAt.
			int size = cirvec.size();

			switch( size )
			{
			case 0:
				// An empty vector yields null, so callers must check the result.
				return null;

			case 1:
				// 単一の循環キューのDataTagをTopicのTAG要素としてQUERYを生成する
				return new GNPTopic( 1, interval, (GNPDataCirculator) cirvec.elementAt(0) );

			default:
				GNPIssueRouter router = new GNPIssueRouter();

				for (int nth=0; nth<size; ++nth)
				{
					GNPDataCirculator dc = (GNPDataCirculator) cirvec.elementAt(nth);

					router.put( dc.getDataTag(), dc );
				}

				Enumeration enumkey = router.keys();
				GNPData data = null;

				while (enumkey.hasMoreElements())
				{
					// The first key becomes the topic's data, and chain is called on it with each
					// later key, in whatever order keys() returns them.
					GNPData head = (GNPData) enumkey.nextElement();

					if (null==data)
						data = head;
					else
						data.chain( head );
				}

				return new GNPTopic( 1, interval, (byte) 0, data, router );
			}
		}
	}

	public GNPTopic createTopic( int type, int interval, GNPData data, GNPTopicSubscriber subs )
	{
		return createTopic( type, interval, 0, 0, null, data, subs );
	}

	public GNPTopic createTopic( int type, int interval, int aux1, int aux2, GNPDataTime time, GNPData data, GNPTopicSubscriber subs )
	{
		GNPTopic topic = new GNPTopic( type, interval, (byte) 0, data, subs );

		// The aux values are narrowed to short, so values outside -32768..32767 wrap; for example,
		// 40000 becomes -25536.
		topic.sub_aux1 = (short) aux1;
		topic.sub_aux2 = (short) aux2;
		topic.sub_time = time;

		return topic;
	}
}

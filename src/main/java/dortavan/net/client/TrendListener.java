/*
 * Callback contract for trend listeners: model changes, select-data changes and a component lock
 * switch.
 */
package dortavan.net.client;

public interface TrendListener {
	void notifyModelChanged(String str);

	void notifyModelChanged();

	void notifySelectDataChanged(long j,long k);

	void notifySelectDataChanged(long j,long k,long m);

	void setComponentsLock(boolean b);
}

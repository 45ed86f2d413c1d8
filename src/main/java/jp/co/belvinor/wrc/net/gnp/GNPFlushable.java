/*
 * Declares a single flush method that takes nothing and returns nothing.
 */
package jp.co.belvinor.wrc.net.gnp;

public interface GNPFlushable {
	public void flush();
}

/*
 * Declares a chainable ring of items that can enumerate its elements, expose a data tag and
 * circulate GNPData values or enumerations.
 */
package jp.co.belvinor.wrc.net.gnp;

import java.util.Enumeration;

public interface GNPDataCirculator {

	public GNPDataCirculator chain(GNPDataCirculator tail);
	
	public GNPDataCirculator unchain();
	
	public boolean isChained();
	
	public int getChainLength();
	
	public Enumeration elements();
	
	public GNPDataTag getDataTag();

	public void circulate(GNPData data);
	
	public void circulate(Enumeration elements);

}

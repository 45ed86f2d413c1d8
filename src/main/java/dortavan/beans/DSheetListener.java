package dortavan.beans;

/**
 * <B>ResourceBundle: dsheetlistener</B><BR>
 * <ul>DSheetの内部イベントについて
 * </ul>
 */
public interface DSheetListener {

	/**
	 * Componentの再描画を行います
	 */
	public void sheetRedrawn ();

	/**
	 * Componentの表示を行います
	 */
	public void sheetPainted (boolean startup);

}

package dortavan.beans;

import java.util.EventObject;
import java.util.NoSuchElementException;

/**
 * DSheetEvent
 */
public class DSheetEvent extends EventObject {

	/** DSheetの参照<br> */
	private DSheet sheet;
	/** Scale */
	private float scale;

	/**
	 * Constructs a new DSheetEvent object.<br>
	 * @param source イベント発行元 DComponent
	 * @param sheet イベント発行元を含む DSheet
	 */
	public DSheetEvent (Object source, DSheet sheet) {
		// Events built without a scale report a scale of 0.
		this (source, sheet, 0F);
	}

	/**
	 * Constructs a new DSheetEvent object.<br>
	 * @param source イベント発行元 DComponent
	 * @param sheet イベント発行元を含む DSheet
	 * @param scale 表示スケール
	 */
	public DSheetEvent (Object source, DSheet sheet, float scale) {
		super (source);
		this.sheet = sheet;
		this.scale = scale;
	}

	/**
	 * 設定された DSheetを返します<br>
	 * @return 設定された DSheet
	 */
	public DSheet getSheet () {
		return sheet;
	}

	/**
	 * Scaleを返します<br>
	 * @return Scale
	 */
	public float getScale () {
		return scale;
	}

	/**
	 * returns a string representation of the object.
	 * @return a string representation of the object.
	 */
	public String toString () {
		return "DSheetEvent[" + "source=" + source + ",sheet=" + sheet + "]";
	}

	/**
	 * Returns the DComponent in the DSheet (sheetID) with userID<br>
	 * 
	 * @param sheetID sheetID (DSheet)
	 * @param userID userID (DComponent)
	 * @return DComponent, or null if the sheet has another sheetID
	 * @exception NoSuchElementException throws when there is no such a component
	 */
	public DComponent getDComponent (int sheetID, int userID) {
		// A different sheet ID returns null, while a matching sheet without the userID throws. The
		// sheet given to the constructor must not be null here.
		if (sheet.getSheetID () == sheetID) {
			DComponent component = sheet.getDComponent (userID);
			if (component == null)
				throw new NoSuchElementException ("No component with userID " + userID + " found in sheet " + sheetID);
			else
				return component;
		} else {
			return null;
		}
	}

	/**
	 * Returns the DComponent in the DSheet (sheetID) with userID<br>
	 * 
	 * @param sheetID sheetID (DSheet)
	 * @param userID userID (DComponent)
	 * @param userString user string for the component set by calling this method
	 * @return DComponent
	 * @exception IllegalArgumentException throws when the component already has another userString
	 * @exception NoSuchElementException throws when there is no such a component
	 */
	public DComponent getDComponent (int sheetID, int userID, String userString) {
		// A null result from another sheet passes straight through without touching any
		// userString.
		DComponent component = getDComponent (sheetID, userID);
		if (component != null) {
			String str = component.getUserString ();
			// A component with no userString takes the given one. A component that already holds a
			// different value is rejected, and this includes a null argument.
			if (str != null && !str.equals (userString)) { // compared by content
				throw new IllegalArgumentException (component + " already has userString = " + str);
			}
			component.setUserString (userString);
		}
		return component;
	}

}

/*
 * Pairs a color name with a color code and tracks a two-state mark, where reserve and register
 * each clear the other flag.
 */
package dortavan.bridge;

import dortavan.util.Name;

/**
 * color setting class.<br>
 */
class ColorMap {

	String colorName;
	String colorCode;
	private boolean registered;
	private boolean reserved;
	String colorNameOfFirstUpper;

	/**
	 * instantiate colormap to map color name with color code. 
	 */
	public ColorMap(String name, String code) {
		this.colorName = name;
		this.colorCode = code;
		// Kept so that equals can also match the name with its first letter upper-cased.
		this.colorNameOfFirstUpper = Name.makeFirstToUpper(name);
		this.registered = false;
		this.reserved   = false;		
	}
	public void reserve() {
		this.reserved = true;
		this.registered = false;
	}
	public boolean isReserved() {
		return this.reserved;
	}
	public void register() {
		this.reserved = false;		
		this.registered = true;		
	}
	public boolean isRegistered() {
		return this.registered;
	}	
	/**
	 * Overloads rather than overrides Object.equals, and name must not be null.
	 */
	public boolean equals(String name) {
		if( name.equals(this.colorName) ||
		    name.equals(this.colorNameOfFirstUpper) ) { return true; }
		else { return false; } 
	}
}

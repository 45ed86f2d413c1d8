package dortavan.beans.ts;

import dortavan.beans.DExpression;
import dortavan.beans.DLink;
import dortavan.beans.DStringButton;
import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.net.client.HGUndefData;

import java.util.Vector;

/**
 * current value expression. <br>
 * evaluates to the value of the DStringButton found as the target of the
 * outermost link of this expression, an empty string value is returned as 0.0.
 */

public class DCurrentValue extends DExpression {
	long status = 0x08000;
	public Object evaluate() {
		Object parent = getParentComponent(this);
		if( parent instanceof DStringButton ) {
			status = ((DStringButton) parent).getStatus();
			Object value = ((DStringButton) parent).getValue();
			if( value instanceof String ) {
				if( ((String) value).equals("") ) { 
					value = new Double(0.0d);
				}
			}
			return value;
		}
		else {
			return HGUndefData.instance();
		}
	}
	public long getStatus() {
		return status; 
	}
	/**
	 * recursive method to get the target of the outermost link in the parent chain.
	 * an object which is no link is returned as it is.
	 */
	public Object getParentComponent(Object targetObject) {
		if( targetObject instanceof DLink ) {
			DLink link = (DLink) targetObject;
			DLink parent = link.getParent();
			if( parent != null ) {
				return getParentComponent(parent);
			}
			else {
				return link.getTarget();
			}
		}
		else {
			return targetObject;
		}
	}
	/**
	 * parse current value expression, skipping tokens up to the closing bracket.<br>
	 */
	public void parse(DortavanScanner scanner, Builder builder) {
		String token = null;
		while( (token = scanner.getNextToken()).equals(")") == false ) {}
		return;
	}
	/**
	 * return name list of arguments. <br>
	 * nothing arguments, thus name list contains zero data.<br>
	 */
	public Vector getList() {
		return new Vector(0);
	}
	 /**
	  * return icon image name.
	  */
	public String getIconName() {
		return "current";
	}
}

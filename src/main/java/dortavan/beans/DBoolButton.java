/*
 * A button that shows a boolean as text. makeLabel picks trueString or falseString based on
 * booleanValue, and falls back to "#" when that string is null or when the inherited status is 3.
 * Each setter calls discardLabel so the label is rebuilt. setStatus sends statuses reported for
 * setTrueString and setFalseString into trueStatus and falseStatus. A status of 2 on the side
 * currently shown switches the text to the undefined-link color.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Color;
import java.lang.reflect.Method;

public class DBoolButton extends DStringButton
{
	private			String		trueString			= null;
	private			String		falseString			= null;
	private			String		errorString			= new String(new char[] {'#'});

	protected		int			trueStatus			= 0;
	protected		int			falseStatus			= 0;

	protected		String makeLabel() {
		return (status == 3) ? errorString :
								(booleanValue == true) ?
									((trueString  != null) ? trueString : errorString) :
									((falseString != null) ? falseString : errorString);
	}

	
	public	String	getTrueString() 			{ return(trueString); }
	public	void	setTrueString(String str)	{ trueString = str;	discardLabel(); }
	public	void	setTrueStatus(int status)	{ trueStatus = status;	discardLabel(); }
	
	public	String	getFalseString()			{ return(falseString); }
	public	void	setFalseString(String str)	{ falseString = str;	discardLabel(); }
	public	void	setFalseStatus(int status)	{ falseStatus = status;	discardLabel(); }

	protected		Color	doGetTextForeground() {
		boolean bV = getBooleanValue();
		// Only the status of the side currently shown counts: with the value true and trueStatus
		// 2, the undefined-link color is used whatever falseStatus holds.
		return (bV && trueStatus == 2) ||
			(!bV && falseStatus == 2) ?
				DUndefLink.getUndefLinkColor() : super.doGetTextForeground();
	}

	public			void setStatus(Method method, int status) {
        String  methodName;

		// A null method, or any other method name, falls through to the superclass.
		if (method != null) {
        	methodName	= method.getName();
            if (methodName.equals("setTrueString")) {
            	setTrueStatus(status); return;
            }
			else if (methodName.equals("setFalseString")) {
            	setFalseStatus(status); return;
            }
		}
		super.setStatus(method, status);
	}

	private	boolean booleanValue = false;

	public boolean getBooleanValue() { return(booleanValue); }

	public void setBooleanValue(boolean b) {
		if (booleanValue != b)		booleanValue = b;
		// Runs even when the value did not change, so the label is always rebuilt.
		discardLabel();
	}

	public Object getValue() {
		return new Boolean(booleanValue);
	}

	public void setValue(Object value) {
		try {
			if (value instanceof Boolean)
				setBooleanValue(((Boolean)value).booleanValue());
			else if (value instanceof String) {
				// A string is parsed as a double and any nonzero number means true: "0.0" gives
				// false and "2" gives true. A string such as "true" throws NumberFormatException,
				// which is caught below and leaves the value unchanged.
				setBooleanValue(new Double((String)value).doubleValue() != 0.0);
			}
			else
				setBooleanValue(value != null && ((Number)value).intValue() != 0);
		}
		catch(NumberFormatException ne) {
			if (Debug.reflect) {
				DMsg.warn(true, ne + " at DBoolButton.setValue");
			}
		}
		catch(NullPointerException ex) {
			System.err.println(value + ", " + value.getClass().getName());
			ex.printStackTrace();
		}
	}

}

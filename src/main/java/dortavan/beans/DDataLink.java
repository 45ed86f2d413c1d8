/*
 * A link bound to a single data object. addData records it, and for a DData it also registers the
 * link so that later setValue calls flag it as changed. evaluate converts the DData's stored value
 * into a typed object according to its data type, and updateValue stores that result as the link's
 * value. parse reads "( name )" from the scanner and asks the builder to call addData with the
 * resolved target. setDDataValue writes a value back only when the link's method name is
 * "setValue".
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DLineStyle;
import dortavan.util.DMsg;
import dortavan.util.Debug;

public class DDataLink extends DLink {
	private Object data;

    //-----------------------------------------------------------------------------------------------------//
	public DDataLink() {
		super();
		// Starts out marked changed, so the link counts as needing an update before it has read
		// any data.
		changed = true;
	}

    //-----------------------------------------------------------------------------------------------------//
	public Object getData() {
		return data;
	}

    //-----------------------------------------------------------------------------------------------------//
	public void addData(Object data) {
		this.data = data;

		// Only a DData gets the back-reference; its setValue then flags this link.
		if (data instanceof DData) {
			((DData) data).addDLink(this);
		}
	}

    //-----------------------------------------------------------------------------------------------------//
	public boolean setDDataValue(Object o) {
		String methodName = getMethodName();

		// Returns false for any other method name. It returns true for "setValue" even when the
		// data is not a DData and nothing is written.
		if (methodName == null || !methodName.equals("setValue")) {
			return false;
		} else {
			Object data = getData();
			if (data instanceof DData) {
				((DData) data).setValue(o);
			}
			return true;
		}
	}

    //-----------------------------------------------------------------------------------------------------//
	public Object getFlushValue() {
		// Returns the DData's raw stored value without the type conversion that evaluate applies.
		if (data instanceof DData) {
			return ((DData) data).getValue();
		} else {
			return value;
		}
	}

    //-----------------------------------------------------------------------------------------------------//
	public void updateValue() {
		setValue(evaluate());
	}

    //-----------------------------------------------------------------------------------------------------//
	public Object evaluate() {
		if (data instanceof DData) {
			DData d = (DData) data;
			try {
				// Every case converts through toString, so both the default strings and other
				// objects parse. For example, "0.00000" with TYPE_FLOAT gives 0.0, and Boolean
				// yields true only for "true" in any case. TYPE_COLOR, TYPE_FONT, TYPE_LINESTYLE
				// and TYPE_FILLSTYLE parse an integer id and map it with that class's parseInt.
				// TYPE_CHAR falls to the default case, which warns and returns the text.
				switch (d.getDataType()) {
					case DData.TYPE_BOOLEAN :
						return new Boolean(d.getValue().toString());

					case DData.TYPE_SHORT :
						return new Short(d.getValue().toString());

					case DData.TYPE_INT :
						return new Integer(d.getValue().toString());

					case DData.TYPE_FLOAT :
						return new Float(d.getValue().toString());

					case DData.TYPE_DOUBLE :
						return new Double(d.getValue().toString());

					case DData.TYPE_STRING:
						return new String(d.getValue().toString());

					case DData.TYPE_CONST_STRING :
						return new String(d.getValue().toString());

					case DData.TYPE_COLOR :
						return DColor.parseInt(new Integer(d.getValue().toString()));

					case DData.TYPE_FONT :
						return DFont.parseInt(new Integer(d.getValue().toString()));

					case DData.TYPE_LINESTYLE :
						return DLineStyle.parseInt(new Integer(d.getValue().toString()));

					case DData.TYPE_FILLSTYLE :
						return DFillStyle.parseInt(new Integer(d.getValue().toString()));

					case DData.TYPE_ACTION :
						return (DAction) d.getValue();

					default :
						DMsg.warn(true, "[DDataLink.evaluate] not supported type : " + d.getDataType());
						return new String(d.getValue().toString());
				}
			} catch (NumberFormatException e) {
				if (Debug.reflect) {
					DMsg.warn(true, e + "at DDataLink.evaluate");
				}
			} catch (ClassCastException e) {
				if (Debug.reflect) {
					DMsg.warn(true, e + "at DDataLink.evaluate");
				}
			}
		}
		// Also reached when the data is not a DData, so such a link keeps whatever value it
		// already holds.
		return value;
	}

    //-----------------------------------------------------------------------------------------------------//
	public void parse(DortavanScanner scanner, Builder builder) throws ParseStopException {
		// addData is looked up with a single Object parameter, matching its signature.
		Class arrayOfParamType[] = new Class[1];
		arrayOfParamType[0] = Object.class;

		DClassEntity classEntity = null;
		String tp = scanner.getNextToken(); // "("

		if (!tp.equals("(")) {
			throw new ParseStopException("DDataLink Parse Error", toString() + ":" + tp);
		}

		tp = scanner.getNextToken(); // name of the linked data

		// The token after "(" names the data; DClassEntity parses that reference, and its target
		// becomes addData's argument.
		classEntity = new DClassEntity(null, tp, scanner, builder);
		classEntity.parse();

		Object arrayOfParam[] = new Object[1];
		arrayOfParam[0] = classEntity.getTarget();
		builder.set(this, "addData", arrayOfParamType, arrayOfParam);

		tp = scanner.getNextToken(); // ")"

		if (!tp.equals(")")) {
			throw new ParseStopException("DDataLink Parse Error", toString() + ":" + tp);
		}

		// Called only after the closing parenthesis has been consumed.
		builder.notifyParseFinished(getTarget());
	}
}

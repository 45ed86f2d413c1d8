/*
 * Holds one named value with a type code, an optional comment and an action. setValue stores the
 * value and marks each attached link as changed so that it re-reads the data. A TYPE_CONST_STRING
 * value cannot be changed once it is non-null. setDataType gives a still-null value a default
 * string for numeric, boolean and style types. draw paints nothing.
 */
package dortavan.beans;

import dortavan.graphics.DortavanGraphics;

public class DData extends DComponent {
	/**
	 *	DDataと，データ型を表す，定数群
	 */
	public static final int NO_TYPE = -1;
	public static final int TYPE_CHAR = 0;
	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_SHORT = 2;
	public static final int TYPE_INT = 3;
	public static final int TYPE_FLOAT = 4;
	public static final int TYPE_STRING = 5;
	public static final int TYPE_CONST_STRING = 6;

	public static final int TYPE_COLOR = 7;
	public static final int TYPE_FONT = 8;
	public static final int TYPE_LINESTYLE = 9;
	public static final int TYPE_FILLSTYLE = 10;
	public static final int TYPE_ACTION = 11;
	public static final int TYPE_DOUBLE = 12;

	/**
	 *	DDataが保持する，情報たちのデータ型
	 */
	private String name;
	private Object value;
	private String comment;
	/**
	 * Stays NO_TYPE until setDataType is called; only TYPE_CONST_STRING changes how setValue
	 * behaves.
	 */
	private int dataType = NO_TYPE;
	private DAction putAction;

    //----------------------------------------------------------------------------------------------------//
	public void setName(String name) {
        this.name = name;
    }
	public String getName() {
    	return name;
    }

    //----------------------------------------------------------------------------------------------------//
	public void setValue(Object value) {
    	/* constant don't update */
    	if (dataType == TYPE_CONST_STRING && this.value != null) {
    		// Any later value for a constant is dropped without notice. A value set before the
    		// type became constant still counts as the first one.
    		return;
    	}
    
    	this.value = value;
    
    	/* update links */
    	if (links != null) {
    		// Each link in the inherited links list is only flagged; nothing is recomputed here.
    		for (int i = 0; i < links.size(); i++) {
    			((DLink) (links.elementAt(i))).setChanged(true);
    		}
    	}
    }
	public Object getValue() {
    	return value;
    }

    //----------------------------------------------------------------------------------------------------//
	public void setComment(String comment) {
    	this.comment = comment;
    }
	public String getComment() {
    	return comment;
    }

    //----------------------------------------------------------------------------------------------------//
	public void setDataType(int dataType) {
    	this.dataType = dataType;
    
    	// Defaults are applied only while there is no value, and they are stored as strings, the
    	// form DDataLink.evaluate parses through toString. For example, a fresh TYPE_FLOAT gets
    	// "0.00000". TYPE_CHAR, TYPE_STRING, TYPE_CONST_STRING and TYPE_ACTION stay null, and
    	// changing the type later keeps the old value.
    	if (value == null) {
    		switch (this.dataType) {
    			case TYPE_CHAR :
    				break;
    
    			case TYPE_BOOLEAN :
    				value = (String) "false";
    				break;
    
    			case TYPE_SHORT :
    			case TYPE_INT :
    			case TYPE_COLOR :
    			case TYPE_FONT :
    			case TYPE_LINESTYLE :
    			case TYPE_FILLSTYLE :
    				value = (String) "0";
    				break;
    
    			case TYPE_FLOAT :
    			case TYPE_DOUBLE :
    				value = (String) "0.00000";
    				break;
                    
                default :
                    break;
    		}
    	}
    }
	public int getDataType() {
    	return dataType;
    }

    //----------------------------------------------------------------------------------------------------//
	public void setPutAction(DAction putAction) {
    	this.putAction = putAction;
    }
	public DAction getPutAction() {
		return putAction;
    }

    //----------------------------------------------------------------------------------------------------//
	public void draw(DortavanGraphics dg) {
		;
	}
}

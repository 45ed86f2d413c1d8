package dortavan.beans.trend;

import dortavan.beans.DSheet;
import dortavan.net.client.DTrendGroup;

import java.awt.Color;

public abstract class DTrendEditor{
    /**
     *  change to MenuMode
     */
    public static final int MENU_MODE  = 0;
    
    /**
     *  change to GraphMode
     */
    public static final int GRAPH_MODE = 1;

    /**
       Creates DSheet.
       @param trg <tt>DTrendGroup</tt> object.
       @param mode <tt>DTrendEditor.MENU_MODE</tt>
       or <tt>DTrendEditor.GRAPH_MODE</tt>
    */
    public abstract DSheet
    getDSheet(DTrendGroup  trg, int mode);
    
    /**
       Returns the currently selected <code>DTrendGroup</code>.
    */
    public abstract DTrendGroup
    getCurrentGroup();
    
    /**
       Returns an integer value of the currently selected group index.
    */
    public abstract int
    getCurrentGroupIndex();
    
    /**
       Sets a new <code>DTrendViewer</code>(viewer) to this <code>DTrendEditor</code>.
    */
    public abstract void
    setDTrendViewer(DTrendViewer  dtv);
    
    /**
       Adds DTrendActionListener.
    */
    public abstract void
    addDTrendActionListener(DTrendActionListener  e);
    
    /**
       Sets integer values and its labels of trend period.
       @param periodValue period values.
       @param periodLabel labels of the period values.
    */
    public abstract void
    setPeriod(int[]  periodValue, String[]  periodLabel);

    
    
    /**
       Sets each trend color and its labels.
    */
    public abstract void 
    setTrendColors(Color[] colors, String[] labels);
    
    
    /**
       Sets max number of DTrendgroup.
    */
    public abstract void
    setMaxGroupNumber(int numOfGroup);
    
    /**
       Sets max number of DTrendmodel in DTdtrendgroup.
    */
    public abstract void
    setMaxElementNumber(int numOfElement);
}

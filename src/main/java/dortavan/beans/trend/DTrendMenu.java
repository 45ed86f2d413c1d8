package dortavan.beans.trend;

import dortavan.beans.DSheet;
import dortavan.net.client.DTrendGroup;

import java.awt.Color;

abstract public class DTrendMenu
{
    /**
     * Setting to use GraphMode on DTrendMenu.
     * This is one of DTrendMenu's states.
     */
    public static final int GRAPH_MODE = 0;

    /**
     * Setting to use EditMode on DTrendMenu.
     * This is one of DTrendMenu's states.
     */
    public static final int EDIT_MODE  = 1;

    /**
       Creates DSheet.
       @param elem An array of <code>DTrendGroup</code> to create <code>DSheet</code>.
       @param mode <tt>DTrendMenu.GRAPH_MODE</tt> or <tt>DTrendMenu.EDIT_MODE</tt>.
       @return DSheet created.
    */
    public abstract DSheet
    getDSheet( DTrendGroup[] elem, int mode );

    /**
       Returns <code>DTrendGroup</code> which is indicated by choice on the menu.
       @return The selected <code>DTrendGroup</code>.
    */
    public abstract DTrendGroup
    getSelectedGroup();
    
    /**
       Returns index of <code>DTrendGroup</code> which is indicated by choice on the menu.
       @return The index of the indicated <code>DTrendGroup</code>.
    */
    public abstract int
    getSelectedGroupIndex();
    
    /**
       Sets <code>DTrendViewer</code>(viewer) of this <code>DTrendMenu</code>.
       @param dtv Instance of <code>DTrendViewer</code>
     */
    public abstract void
    setDTrendViewer( DTrendViewer  dtv );
         
    /**
       Adds a DTrendActionListener
       @param listener A listener based on DTrendActionListener interface.
    */
    public abstract void
    addDTrendActionListener( DTrendActionListener  listener );
    
    
    /**
       Sets integer values and its labels of trend period.
       @param value period values.
       @param label labels of the period values.
    */
    public abstract void
    setPeriod( int[]  value, String[]  label );

    
    /**
       Sets each trend color and its labels.
    */
    public abstract void 
    setTrendColors(Color[] colors, String[] labels);
     
    /**
       Sets max number of selectable <code>DTrendGroup</code>.
    */
    public abstract void
    setMaxGroupNumber( int numOfGroup );
    
    
    /**
       Sets max number of DTrendModel in DTdtrendgroup.
    */
    public abstract void
    setMaxElementNumber( int numOfElement );
}    //end class DTrendMenu

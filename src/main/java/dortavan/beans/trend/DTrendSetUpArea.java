package dortavan.beans.trend;

import dortavan.beans.CursorListener;
import dortavan.beans.DSheet;
import dortavan.net.client.DTrendGroup;
import dortavan.net.client.DTrendModel;
import dortavan.net.client.TrendListener;

import java.awt.Color;

/**
 * Base class of trend set up areas.
 * It also listens to trend and cursor events.
 */
public abstract class DTrendSetUpArea
implements TrendListener
         ,CursorListener
{
    /**
       Setting to use MenuMode on DTrendSetUpArea.
       This is one of DTrendSetUpArea's state.
    */
    public static final int MENU_MODE  = 0;

    /**
       Setting to use EditMode on DTrendSetUpArea.
       This is one of DTrendSetUpArea's state.
    */
    public static final int EDIT_MODE  = 1;
    
    /**
       Creates DSheet.
       @param trg <tt>DTrendGroup</tt> object.
       @param mode <tt>DTrendSetUpArea.MENU_MODE</tt> or <tt>DTrendSetUpArea.EDIT_MODE</tt>.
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
       Sets the <code>DTrendGraph</code> of this set up area.
       @param dtg Instance of <code>DTrendGraph</code>
    */
    public abstract void
    setDTrendGraph(  DTrendGraph  dtg );
    
    /**
       Sets <code>DTrendViewer</code>(viewer) of this set up area.
       @param dtv Instance of <code>DTrendViewer</code>
     */
    public abstract void
    setDTrendViewer( DTrendViewer  dtv );
    
    /**
       Sets new <code>DTrendModel</code> to this set up area.
       @param dtm Instance of <code>DTrendModel</code>
    */
    public abstract void
    setDTrendModel(DTrendModel  dtm);

    /**
       Remove <code>DTrendModel</code>
    */
    public abstract void
    removeDTrendModel();

    /**
       Adds a DTrendActionListener
       @param listener A listener based on DTrendActionListener interface.
    */
    public abstract void
    addDTrendActionListener(  DTrendActionListener  listener );

    /**
       Sets integer values and its labels of trend period.
       @param value period values.
       @param label labels of the period values.
    */
    public abstract void
    setPeriod(int[]  value, String[]  label);
    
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

    /**
       Sets each trend color and its labels.
    */
    public abstract void
    setTrendColors(Color[] color, String[] legend);

}

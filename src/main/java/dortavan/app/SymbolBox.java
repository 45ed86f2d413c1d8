/*
 * Internal frame that shows one symbol class, instantiated by reflection and centred on a sheet
 * that fills the viewer. openSymbolClass builds a fresh sheet, creates the symbol from its class
 * name, positions it through componentBoundsControl and installs the sheet in the viewer. Resizing
 * the viewer re-centres the symbol, and setScale reopens the stored class name.
 * componentBoundsControl does nothing until a symbol has been opened.
 */
package dortavan.app;

import dortavan.beans.DComponent;
import dortavan.beans.DSheet;
import dortavan.beans.DSymbol;
import dortavan.bridge.Builder;
import dortavan.bridge.DComponentBuilder;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFont;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JInternalFrame;

/**
 * View symbol use for symbol library.
 */
public class SymbolBox extends JInternalFrame {

    private DViewer viewer; 		// Viewer
    private DComponentBuilder builder; 	// DComponentBuilder
    private DSheet sheet;    	    // DSheet
    private DSymbol comp;   	    // DSymbol
    private String name;
    /**
     * Each open consumes two values: the first open gives system id 2 and user id 3, the next
     * gives 4 and 5.
     */
    private int idCounter = 0;

    public SymbolBox(String name) {
	super(name);
	
	viewer = new DViewer();
	builder = new DComponentBuilder(viewer);
        getContentPane().add("Center", viewer);

	pack();
	setBounds(10,10,500,500);
	setResizable(true);
	setMaximizable(true);
	setIconifiable(true);
	setVisible(true);

	viewer.addComponentListener(new ComponentAdapter() {
	    public void componentResized(ComponentEvent ce) {
		componentBoundsControl();
	    }
	});
    }

    /**
     * Sets viewer scale.
     *
     * @param value viewer scale
     */
    public void setScale(float value) {
	viewer.setScale(value);
	// The current class is reopened by name so that the sheet and symbol are rebuilt under the new
	// scale.
	openSymbolClass(name);
    }

    /**
     * Bounds controls of viewer size.
     */
    public void componentBoundsControl() {
	
	if(sheet == null || comp == null)
	    return;

	int width = viewer.getSize().width;
	int height = viewer.getSize().height;

	sheet.setWidth(width);
	sheet.setHeight(height);
	
	// For example, a 500 by 480 viewer places the symbol at 250, 240.
	int x = width/2;
	int y = height/2;

	comp.setX(x);
	comp.setY(y);
	comp.redraw();
    }

    /**
     * Gets builder.
     *
     * @return builder
     */
    public Builder getBuilder() {
	return builder;
    }

    /**
     * Opens symbol class.
     *
     * @param name symbol class name
     * @return DComponent if success, else null
     */
    public DComponent openSymbolClass(String name) {
	this.name = name;
	try {
	    sheet = new DSheet();
	    sheet.setName("sheet");
	    sheet.setSheetID(1);
	    sheet.setX(0);
	    sheet.setY(0);
	    sheet.setGeometryPolicy(0);
	    sheet.setBorder(-1);
	    sheet.setBorderColor(DColor.parseInt(0));
	    sheet.setBorderStyle
		(DBorderStyle.parseInt(8));
	    sheet.setBackground(Color.white);
	    sheet.setForeground(DColor.transparent);
	    sheet.setFont(DFont.parseInt(7));
	    sheet.setMarginWidth(0);
	    sheet.setMarginHeight(0);
	    // Cleared before the reflective load so that, if loading fails, componentBoundsControl
	    // sees no symbol and returns early.
	    comp = null;

	    System.gc();

	    Class clazz = Class.forName(name);
	    // The class must be a DSymbol that can be created without arguments; otherwise the
	    // exception is caught, a warning is issued and null is returned.
	    comp = (DSymbol) clazz.newInstance();
	    comp.setSystemId(2 + idCounter++);
	    comp.setUserID(2 +idCounter++);
	    
	    comp.setScaleX(1.0f);
	    comp.setScaleY(1.0f);
	    comp.setAngle01(0.0f);
	    comp.setAngle10(0.0f);
	    
	    // Sizes the sheet to the viewer and centres the symbol before the sheet is handed to the
	    // viewer.
	    componentBoundsControl();
	    
	    sheet.setKids(new DComponent[] {comp});
	    viewer.setViewPort(sheet, 3);
	    return comp;
	} catch (Exception ex) {
	    DMsg.fwarn(true, "SymbolBox", "openSymbolClass", new String[] {name}, ex);
	    return null;
	}
    }

}

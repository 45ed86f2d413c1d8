/*
 * Holds a body or button prototype: child components set through setKids, a body, class
 * identifiers, an origin, and a table mapping each property's original name to its generated name.
 * It may not be placed in a container, and its bounds are the union of its children's bounds.
 * parse makes two passes over a buffered scanner. It first jumps ahead to the properties list to
 * build that table and emit initialization code through the builder, then rewinds and parses the
 * system id and each property entity before the builder finalizes the prototype.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DPrototypePropertyEntity;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DSymbolBuilder;
import dortavan.bridge.DortavanBufferedScanner;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  DPrototype stands for body/button prototype.
 */
public class DPrototype extends DComponent implements Parsable {

  private DComponent[] kids;
  private DComponent body;

  private String classID;
  private String className;
  private int originX, originY;
  
  DStackEntity stackEntity;

  private Hashtable propertyTable = new Hashtable();

  /**
   * Each kid becomes a child component; a null array adds none, but bounds are still recomputed.
   */
  public void setKids(DComponent[] k) {
    kids = k;

    if (kids != null) {
      for (int i = 0, len = kids.length; i < len; i++) {
	add(kids[i]);
      }
    }
    // It is important that this DPrototype has its valid sizes 
    updateBounds(null);
  }

  public DComponent[] getKids () {
    return kids;
  }


  public void setBody(DComponent b) {
    body = b;
  }

  public DComponent getBody() {
    // Contents is automatically updated when getBody is called
    flush(true);
    
    return body;
  }

  public void setClassID(String id) {
    classID = id;
  }

  public String getClassID() {
    return classID;
  }

  public void setClassName(String id) {
    className = id;
  }

  public String getClassName() {
    return className;
  }

  public void setOriginX(int x) {
    originX = x;
  }

  public int getOriginX() {
    return originX;
  }

  public void setOriginY(int y) {
    originY = y;
  }

  public int getOriginY() {
    return originY;
  }

  /**
   * Flush Flushable Components.
   */
  public void flush(boolean bForDTable) {
    // Flushables are linked first; the superclass flush always receives true, whatever bForDTable
    // holds.
    linkFlushabled();

    super.flush(true);
  }

  public void addNotify() {
    throw new Error("Do not add any instance of " + getClass ().getName() + " to any container.");
  }

  public void draw(DortavanGraphics g) { }
  
  /**
   * Override updateBounds() not to call super.updateBounds()
   */
  public void updateBounds (DTransform t) {
    Rectangle originalBounds = getOriginalBounds();

    // If by any chance we have some comps contained then include them

    int n = getComponentCount();

    if (n > 0) {
      // Starts from child 0's bounds and widens by each other child: children at (0,0,10,10) and
      // (5,5,10,10) give (0,0,15,15).
      DComponent comp = (DComponent)getComponent(0);
      comp.updateBounds(t);
      
      originalBounds.setBounds(comp.getOriginalBounds());

      // goes in order n-1, n-2, ..., 1
      for (int i = n-1; i > 0; i--) {
        comp = (DComponent)getComponent(i);
        comp.updateBounds(t);
        originalBounds.add(comp.getOriginalBounds());
      }
    } else {
      // With no children the bounds become an empty rectangle with negative size.
      originalBounds.setBounds(0,0,-1,-1);
    }

    super.doUpdateBounds(t);
  }

  protected boolean hasCoordinateSystem() {
    return true;
  }

  public void setStackEntity(DStackEntity ste) {
    stackEntity = ste;
  }


  /**
   * DPrototype scans ahead for the "properties" token to build its
   * property table, then rewinds and parses the properties.
   */
  public void parse(DortavanScanner s, Builder ps) throws ParseStopException {

    DortavanBufferedScanner ss;
    String token;
    // The cast requires a buffered scanner, since mark and reset provide the rewind; s and ss are
    // the same object.
    ss = (DortavanBufferedScanner)s;


    // search property token
    ss.mark();

    token = ss.getNextToken();
    // Tokens before "properties" are skipped here and parsed again after the reset.
    while(!token.equals("properties")) {
      token = ss.getNextToken();
   }

    // ( ( Listof (DPropertyInfo)) )
    // Draw local property table
   
    token = ss.getNextToken();

    DSymbolBuilder pp = (DSymbolBuilder)ps;
    Browser b = pp.getBrowser();

    while(!token.equals(")")) {
      if (!token.equals("(")) {
	// Each property entry must open with "("; anything else stops the parse.
	throw new ParseStopException(null, this+": "+token);
      }
      
      DStackEntity ste = new DClassEntity(null, ss.getNextToken(), ss, ps);
      ste.parse();
      Object o = ste.getTarget();
	
      // Only DPropertyInfo targets enter the table; render assigns each its generated name, which
      // is stored under its original name.
      if (o instanceof DPropertyInfo) {
	DPropertyInfo dpi = (DPropertyInfo)o;
	dpi.render(b);
	propertyTable.put(dpi.getGName(),dpi.getJName());
      }
      token = ss.getNextToken();
    }

    // The table stays set on the builder while the properties are parsed and is cleared at the
    // end.
    ps.setPropertyTable(propertyTable);
    // Write property initialization code
    {
      
      pp.initPrototype(); // Builder
      
      // Hashtable enumeration order is unspecified, so the emitted put lines may come in any
      // order.
      Enumeration ens = propertyTable.keys();
      while(ens.hasMoreElements()) {
	Object obj = ens.nextElement();
	pp.writeLine("        propertyTable.put(\""+obj+"\",\""+
	       propertyTable.get(obj) + "\");");
      }
    }
    // reset
    ss.reset();

   
    // SystemID
    pp.setPropertyAsText(this, "systemId", s.getNextToken());
     
    // Properties
     
    // ( 
    token = s.getNextToken();

    while(!token.equals(")")) {
      if(!token.equals("(")) {
	throw new ParseStopException(null, this + ": "+token);
      }
      // class entity
      new DPrototypePropertyEntity(stackEntity, s.getNextToken(), s, ps).parse();
      token = ss.getNextToken();
    }

    pp.finalizePrototype();
    pp.writeDrawn();
    pp.finalizeBody();
    ps.setPropertyTable(null);
  }

  protected String paramString() {

    final String nullString = "NULL_STRING";
    final String endbracket = "]";

    StringBuffer sb = new StringBuffer();

    sb.append(super.paramString());
    if (classID != null) {
      sb.append(",classID=").append(classID);
    }

    // A className equal to the NULL_STRING marker is treated as unset and left out.
    if (className != null && !nullString.equals(className)) {
      sb.append(",name=").append(className);
    }

    if (kids != null) {
      sb.append(",kids=").append('[');
      for (int i = 0; i < kids.length; i++) {
        sb.append(kids[i]);
      }
      sb.append(endbracket);
    }

    sb.append(",props=").append(propertyTable);
    sb.append(",originX=").append(originX);
    sb.append(",originY=").append(originY);

    return new String(sb);
  }

  boolean isButtonStyle() {
    // Button style is decided only by the first kid being a DButtonFigure.
    return kids != null && kids.length > 0 && kids[0] instanceof DButtonFigure;
  }
}

/*
 * Base for expressions over an operand list kept in data, filled by addData directly or through
 * parse. parse reads operands up to a closing parenthesis and has the builder record one addData
 * call. evaluate reduces the operands one by one to booleans and lets the subclass decide through
 * getEvaluation whether a value settles the result, falling back on getDefaultEvaluation. The
 * collect and is methods walk the same list.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.Periodicable;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.util.Vector;

abstract public class DPolynomialExpression extends DExpression {

  /**
   * Operands in insertion order; may hold links, nested expressions, DUndefRect markers or raw
   * values such as token strings.
   */
  protected Vector data = new Vector();

  /**
   * Search DModelLinks in this DPolynomialExpression and add them to v.
   */
  public void collectModelLinks(Vector v) {

    if (data == null)
      return;

    for (int i = 0, size = data.size(); i < size; i++) {
      Object obj = data.elementAt(i);

      // A model link is taken as a leaf; other DExpression operands are searched recursively for
      // their own model links.
      if (obj instanceof DModelLink) {
        v.addElement((DModelLink)obj);
      } else if (obj instanceof DExpression) {
        ((DExpression)obj).collectModelLinks(v);
      }
    }
  }

  /**
   * Add all DLinks belonging to this DPolynomialExperssion to v.
   */
  public void collectDLinks(Vector v) {

    if (data == null)
      return ;

    for (int i = 0, size = data.size(); i < size; i++) {
      Object obj = data.elementAt(i);

      // Unlike collectModelLinks, only DLink operands are visited; each is added before its own
      // child links, so parents precede children in v.
      if (obj instanceof DLink) {
        v.addElement((DLink)obj);
        ((DLink)obj).collectDLinks(v); // collect child links
      }
    }
  }


  /**
   * determine whether this DPolynomialExpression is heteronomous.
   */
  public boolean isHeteronomous () {

    if (data != null) {
      // Any DLink reporting true gives true whatever the scan direction; an empty or null list
      // gives false.
      for (int i = data.size()-1 ; i >= 0; i--) {
        Object obj = data.elementAt(i);
        
        if (obj instanceof DLink) {
          if (((DLink)obj).isHeteronomous()) 
            return true;
        } 
      }
    }
    return false;
  }


  /**
   * determine whether this DPolynomialExpression is periodic.
   */
  public boolean isPeriodic () {

    if (data != null) {
      for (int i = data.size()-1 ; i >= 0; i--) {
        Object obj = data.elementAt(i);
        
        if (obj instanceof Periodicable) {
          if (((Periodicable)obj).isPeriodic()) 
            return true;
        } 
      }
    }
    return false;
  }


  /**
   * Overrided to coerce value type.
   */
  public Object evaluate() {

    Object o;
    boolean bval = false;
    Boolean evaluation;

    
    for (int i = 0, size = data.size(); i < size; i++) {
      Object obj = data.elementAt(i);

      if (obj instanceof DModelLink) {
        o = ((DModelLink)obj).getValue();
        
        if (o instanceof DUndefLink) return o;
        
        o = evaluate(o, boolean.class);
        if (o == null) {
          bval = false;
        } else if (o instanceof Boolean) {
          bval = ((Boolean)o).booleanValue();
        } else {
          System.out.println("Serious Error at DPExpression evaluate. value will be false.");
          bval = false;
        }

      } else if (obj instanceof DLink) {
        DLink l = (DLink)obj;
        l.updateValue();
        o = l.getValue();
                        
        if (o instanceof DUndefLink) {
          return o;
        }
        
        if (o instanceof Boolean) {
          bval = ((Boolean)o).booleanValue();
        } else if (o instanceof Number) {
          // Numbers count as true when non-zero: 0.0 gives false, -2 gives true.
          bval = (((Number)o).doubleValue() != 0.0);
        } else {
          if (Debug.logic) {
            DMsg.warn(true, "DPolynomialExpression.evaluate:Unexprected value:" + o);
          }
          bval = false;
        }

      } else if (obj instanceof DUndefRect) {
        if (Debug.logic) {
          DMsg.warn(true, "DUndefRect appears at DPolynomialExpression");
        }
        bval = false;
      } else {
        o = evaluate(obj, boolean.class);
        if (o == null) {
          bval = false;
        } else if (o instanceof DUndefLink) {
          return o;
        } else if (o instanceof Boolean) {
          bval = ((Boolean)o).booleanValue();
        }
      }
      // A non-null answer from the subclass ends the scan. For instance, if getEvaluation returned
      // FALSE for false and null for true, operands true, false, true would stop at the second and
      // yield FALSE.
      if ((evaluation = getEvaluation(bval)) != null) {
        return evaluation;
      }
    }
    // Reached when no operand settled the result, including when data is empty.
    return getDefaultEvaluation();
  }

  abstract public Boolean getEvaluation(boolean bval);

  abstract public Boolean getDefaultEvaluation();

  public void addData(Object obj) {
    // Arrays are flattened element by element, recursively, so only non-array objects reach data;
    // obj must be non-null.
    if (obj.getClass().isArray()) {
      addDataArray((Object[])obj);
    } else {
      super.addData(obj);
      data.addElement(obj);
    }
  }

  public void addDataArray(Object[] objs) {
    for (int i = 0; i < objs.length; i++) {
      addData(objs[i]);
    }
  }


  /**
   * Collects the operands up to ")" and passes them to addData as one array.
   */
  public void parse(DortavanScanner s, Builder ps) throws ParseStopException {
    final Class[] cparam = { Object[].class };
    String token;
    Object[] oparam;
    Vector vparam = new Vector();

    token = s.getNextToken();

    while(!token.equals(")")) {
      
      // A parenthesised operand is parsed as a nested class entity and its built target becomes
      // the operand; any other token is kept as a string.
      if (token.equals("(")) {
	DClassEntity p = new DClassEntity(null, s.getNextToken(), s, ps);
	p.parse();
	vparam.addElement(p.getTarget());
      } else {
	vparam.addElement(token);
      }
      token = s.getNextToken();
    }

    oparam = new Object[vparam.size()];
    for (int i = 0; i < vparam.size(); i++) {
      oparam[i] = vparam.elementAt(i);
    }
    

    // The builder records a call to addData with the collected operands as a single Object[]
    // argument, which addData then flattens.
    ps.set(this, "addData", cparam, new Object[] { oparam } );
    
  }

  public Vector getList() {
    return data;
  }
  
}

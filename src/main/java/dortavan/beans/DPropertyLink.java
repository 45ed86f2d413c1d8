package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.DMsg;
import dortavan.util.Name;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * DPropertyLink has the capability to have its own value.
 * It gets the value from its source object through a getter method
 * indicated by setSourceContext.
 */
public class  DPropertyLink extends DLink {
		
  protected Class classOfSource;


  protected DComponent source;
  protected String getterName;
  protected transient Method getter;
  protected transient Class classOfReturnValue;

  /**
   * Return this DLink being heteronoumousa.
   */
  public boolean isHeteronomous() {
    return true;
  }

  public boolean isChanged() {
    return isHeteronomous();
  }

  /**
   * Get the source and getter method.
   */
  public DComponent getSource() {
    return source;
  }

  public String getGetterName() {
    return getterName;
  }

  public String toString() {
    updateValue();
    return super.toString();
  }

  /**
   * Get value from the source.
   */
  public void updateValue() {

    Object o = null;

 
    if (source != null && getter != null) {
      try {
	o = getter.invoke(source, null);
      } catch (Exception e) {
	DMsg.warn(true, "getValue " + e + ":" + classOfSource.toString()
		  + "." + getterName);
      }

      if (o != null) {
	setValue(o);
      }
    } else if (isSymbol(classOfSource)) {
      o = null;
      source = DSymbol.getCurrentSymbol();
      if (source != null) {
	o = Dortavan.getProperty(source, getterName);
      }
      setValue(o);
    }
  }


  protected boolean isSymbol(Class c) {
    return c == DSymbol.class;
  }

  /**
   * perform coersion for symbol property
   */
  public Object getFlushValue() {
    if (classOfValue == null || value == null) {
      return value;
    }
    
    return Dortavan.coerce (value, classOfValue);
  }

    
  /**
   * Set source(object) and getter method.
   */
  public void setSourceContext(DComponent c, String s) {
    source = c;
    getterName = s;

    classOfSource = c.getClass();

    try {
      getter = classOfSource.getMethod(getterName, null);
    } catch (NoSuchMethodException e) {
      DMsg.warn(true, "setStaticContext " + e + ":"
		+ classOfTarget.getName() + "." + getterName);
      getter = null;
    }

    if (getter != null) {
      classOfReturnValue = getter.getReturnType();
    }
  }

  public void setSourceContext(Class c, String s) {
    getterName = s;
    classOfSource = c;
    //  We cannot get return type at this moment.
  }


  public Class getReturnType() {
    return classOfReturnValue;
  }

  /**
   * propertyLink as a class for parser
   */
  
  public void parse(DortavanScanner s, Builder ps) throws ParseStopException {
    
    String token; 
    
    token = s.getNextToken();

    if (!token.equals("(")) {
      throw new ParseStopException(null, this+":"+token);
    }
    
    token = s.getNextToken();
    if (!token.equals("OBJECT")) { // ( OBJECT 
      throw new ParseStopException(null, this+":"+token);
    }
    
    token = s.getNextToken();

    int i = 0;
    DComponent target;

    try {
      i = Integer.parseInt(token);
    } catch(NumberFormatException e) {}

    target = ps.getComponentOf(i);

    token = s.getNextToken();
    token = s.getNextToken();
    token = s.getNextToken(); // property name

    // consult mapping table
    Object ht = ps.getPropertyTable();
    if (ht != null) {
      String str = (String)((Hashtable)ht).get(token);
      if (str != null) {
	token = str; 
      }
    }

    String methodname = "get"+Name.makeFirstToUpper(token);

    // Prototypes resolve the property through the current DSymbol
    Object c; // Not DComponent
    Class oclass;
    if (target instanceof DPrototype) {
      c = DSymbol.class;
      oclass = Class.class;
    } else {
      c = target;
      oclass = Object.class;
    }
    

    token = s.getNextToken();
    if (!token.equals(")")) {
      throw new ParseStopException(null, this+":"+token);
    }

    Object[] objs;
    objs = new Object[] {c, methodname};
    ps.set(this, "setSourceContext", new Class[] { oclass, String.class }, objs);
  }
}

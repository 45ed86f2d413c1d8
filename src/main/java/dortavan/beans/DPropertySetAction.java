/*
 * Undoable action that sets one property of a target component by invoking its setter through
 * reflection. setContext or setContextByGName resolves the setter from a name and a value type,
 * and setValue supplies the two arguments. execute then passes executeValue to the setter and
 * unexecute passes unexecuteValue, and each redraws the target afterwards. After deserialization,
 * readObject resolves the setter again.
 */
package dortavan.beans;

import dortavan.util.DMsg;
import dortavan.util.Name;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DPropertySetAction extends DAction {

  private Class classOfTarget;
  private DComponent target;
  private String methodname;
  /**
   * The Method and value type are transient because they are rebuilt in readObject; the two values
   * are transient as well, so they are not restored when the object is read back.
   */
  private transient Method method;
  private transient Class classOfValue;
  private transient Object executeValue, unexecuteValue;

  public void setContext (DComponent t, String s, Class c) {
    methodname = s;
    classOfTarget = t.getClass();
    classOfValue = c;

    // Without a value type the setter's parameter cannot be given, so this returns before target
    // and method are assigned.
    if (classOfValue == null) {
      DMsg.warn(true,"setContext with "+classOfTarget.getName() + "." + methodname);
      return;
    }

    target = t;
    
    Class[] params = new Class[1];
    params[0] = classOfValue;

    try {
      method = classOfTarget.getMethod(methodname, params);
    } catch (NoSuchMethodException e) {
      DMsg.warn(true, "setContext " + e + ":" 
		+ classOfTarget.getName() + "." + methodname);
    }
  }

  public void setContextByGName (DComponent t, String s, Class c) {
    // A DSymbol may map the given name to another property name through its property table; an
    // unmapped name is used as it is.
    if (t instanceof DSymbol) {
      String str = (String)((DSymbol)t).getPropertyTable().get(s);
      if (str != null) {
	setContext(t, "set" + Name.makeFirstToUpper(str), c);
	return;
      }
    }
    setContext(t, "set" + Name.makeFirstToUpper(s), c);
    return;
  }

  public void setValue(Object executeValue, Object unexecuteValue) {
    this.executeValue = executeValue;
    this.unexecuteValue = unexecuteValue;
  }

  public void execute() {
    // If no setter was resolved, execute and unexecute do nothing.
    if (method == null) {
      return;
    }

    Object o[] = new Object[1];
    
    o[0] = executeValue;

    try {
      method.invoke(target, o);
      // redraw runs only after the invoke returns normally; a failing call is reported as a
      // warning and the target is not redrawn.
      target.redraw();
    } catch (IllegalArgumentException e) {
      DMsg.warn(true, "flush " + e + ":" + 
		target.getClass().toString() + "." +
		method.toString());
    } catch (InvocationTargetException e) {
      DMsg.warn(true, "flush " + e + ":" + 
		target.getClass().toString() + "." +
		method.toString());
    } catch (IllegalAccessException e) {
      DMsg.warn(true, "flush " + e + ":" + 
		target.getClass().toString() + "." +
		method.toString());
    } 
  }

  public void unexecute() {
    if (method == null) {
      return;
    }

    Object o[] = new Object[1];
    
    o[0] = unexecuteValue;

    try {
      method.invoke(target, o);
      target.redraw();
    } catch (IllegalArgumentException e) {
      DMsg.warn(true, "flush " + e + ":" + 
		target.getClass().toString() + "." +
		method.toString());
    } catch (InvocationTargetException e) {
      DMsg.warn(true, "flush " + e + ":" + 
		target.getClass().toString() + "." +
		method.toString());
    } catch (IllegalAccessException e) {
      DMsg.warn(true, "flush " + e + ":" + 
		target.getClass().toString() + "." +
		method.toString());
    } 
  }

  private void readObject(ObjectInputStream in) 
    throws IOException, ClassNotFoundException {

    Class[] c;
    String uname;
    StringBuffer usb;
    in.defaultReadObject();

    // The getter name is made by replacing the first letter of the setter name, so "setColor"
    // becomes "getColor". The getter's return type then serves as the setter's parameter type.
    usb = new StringBuffer( methodname );
    usb.setCharAt(0, 'g'); // get
    uname = usb.toString();

    c = new Class[0];
    try {
      classOfValue = classOfTarget.getMethod(uname, c).getReturnType();
    } catch (NoSuchMethodException e) {
      DMsg.warn(true, "readObject " + e + ":" 
		+ classOfTarget.getName() + "." + uname);
    }
 
    Class[] params = new Class[1];
    params[0] = classOfValue;

    try {
      method = classOfTarget.getMethod(methodname, params);
    } catch (NoSuchMethodException e) {
      DMsg.warn(true, "readObject " + e + ":" 
		+ classOfTarget.getName() + "." + methodname);
    }
  }

}

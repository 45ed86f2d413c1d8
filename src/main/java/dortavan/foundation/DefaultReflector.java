package dortavan.foundation;

import dortavan.beans.DSheet;
import dortavan.beans.DUndefRect;
import dortavan.beans.Dortavan;
import dortavan.beans.ts.TSDortavan;
import dortavan.beans.ts.TSItemTableCell;
import dortavan.beans.ts.TSSheet;
import dortavan.beans.ts.TSTrSheet;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.Name;

import java.lang.reflect.Method;

/**
 * supports basic methods.  Used by CReflector.
 * In DefaultReflector, instantiate(String) creates
 * arbitrary Java class instances, and the setter methods
 * invoke Java methods by reflection.
 * If you want to handle DComponent instances, use
 * child class CReflector to do so.
 * To generate source text, use JReflector or SReflector.
 */
public class DefaultReflector implements Reflector{

  public DefaultReflector(){
  }
    


  /**
   * procedure call:
   *
   * <BR> obj = instantiate(objName)
   *
   * @param objname is the fully qualified class name, for example
   * "java.util.Hashtable"
   */
    public Object instantiate(String objname){
	try{
	    Object obj = Class.forName(objname).newInstance();

            // remember whether the sheet being built belongs to the TS family
	    if(obj instanceof TSSheet || obj instanceof TSTrSheet || obj instanceof TSItemTableCell)
		isTS = true;
	    else if(obj instanceof DSheet)
		isTS = false;
	    return obj;
	}
	catch(ExceptionInInitializerError e){
	    e.getException().printStackTrace();
	    return null;
	}
	catch (Exception e){
	    if(Debug.reflect)
		DMsg.fwarn(true, "DefalutReflector", "instantiate",
			    new String[]{objname}, e);
	    return null;
	}
      }

    
    
    /**
     * Not used
     */
    public Object getInstance(int comp){ return null; }

    
     /**
      * Deferred instantiation. Does nothing here.
      */
    public void instantiateLater(String compname, String qid){}
    
    
    /**
     * Invokes methodName on target with the given argument classes
     * and arguments.
     */
    public void set(Object target, String methodName, Class[] argclass, Object[] params){

	Class c = target.getClass();
	try{
            Method m = c.getMethod(methodName, argclass);
            m.invoke(target, params);
	}
	catch(Exception e){
	    if(Debug.reflect)
		DMsg.fwarn(true, "DefaultReflector", "set", 
			    new String[]{null}, e);
	}
    }


   
    
    /**
     * Find a method named get^{Method} or is^{Method}.
     */
    protected Method getPropertyMethod(Object sender, String method){
	String getterName = "get"+Name.makeFirstToUpper(method);
	
	Class c = sender.getClass();
        try{
            return c.getMethod(getterName, null);
        }
        catch(NoSuchMethodException e1){
            String isserName = "is"+Name.makeFirstToUpper(method);
            try{
                return c.getMethod(isserName, null);
            }
            catch(NoSuchMethodException e2){
                if(Debug.reflect)
                    DMsg.warn(true, "DefaultReflector.getPropertyMethod "+e2+":"+c+"."+method);
             }
        }
        return null;
    }
    
    
    /**
     * This method should be used only for invoking method of 
     * those classes which are primitive including Object, which has
     * no subclass and contains no dependent resources.
     * @param method -- No need for converted
     */
    public void setPropertyAsText(Object sender, String method, String val){
	Method getter;
	Object perf;
	Class returnclass;

         getter = getPropertyMethod(sender, method);
        if(getter == null)
            return;

	returnclass = getter.getReturnType();
	
	perf = (val == null || val.equals("NULL_OBJECT")) ? null : (isTS) ?
                TSDortavan.coerce(val, returnclass):
                Dortavan.coerce(val, returnclass);

	if(perf == null){
	    if(Debug.reflect)
		DMsg.fwarn(true, "DefaultReflector", "setPropertyAsText", 
			    new String[]{sender.getClass().toString(), method, val}, 
			    null);
	    return;
	}
    
	setProperty(sender, 
		 "set"+Name.makeFirstToUpper(method), 
		 perf, returnclass);
	return;
    }
      
    
    
    /**
     * A null value or an "Undef View" (DUndefRect) is ignored.
     */
    public void setPropertyAsObject(Object sender, String method, Object val){
        if(val == null || val instanceof DUndefRect){
            if(Debug.studio)
                DMsg.warn(true, 
                          "UndefRect ignored in processing "+method);
            return;
        }
	Method getter;
	Class propclass;

        getter = getPropertyMethod(sender, method);
        if(getter == null)
            return;
	
	propclass = getter.getReturnType();
        setProperty(sender, "set"+Name.makeFirstToUpper(method), val, propclass);
        return;
    }
    
    
    public void setProperty(Object sender, String method, Object val, Class c){
      setPropertyImpl(sender, method, val, c);  
    }
        

    
    protected void setPropertyImpl(Object sender, String method, Object val, Class c){
	Class[] argclass;

        argclass = new Class[1];
        if(c != null)
        argclass[0] = c;
        else
            argclass[0] = val.getClass();
        
        try{
            Class cc = sender.getClass();
            Method m = cc.getMethod(method, argclass);
            m.invoke(sender, val);
	}
        catch(Exception e){
	    if(Debug.reflect)
		DMsg.fwarn(true, "DefaultReflector", "setProperty", 
			    new String[]{null, method, null, argclass[0].getName()}, 
			    null);
        }
    }
    
    /**
     * true while a TS sheet is being built
     */
    protected static boolean isTS = false;
    
}

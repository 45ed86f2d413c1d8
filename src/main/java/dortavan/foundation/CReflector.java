package dortavan.foundation;

import dortavan.beans.DAction;
import dortavan.beans.DComponent;
import dortavan.beans.DLink;
import dortavan.beans.DSymbol;
import dortavan.beans.DUndefRect;
import dortavan.beans.Describable;
import dortavan.beans.DescribableImpl;
import dortavan.beans.ts.DCurrentValue;
import dortavan.bridge.Bridge;
import dortavan.bridge.SymbolNameGenerator;

import java.util.Vector;

/**
 * CReflector can handle DComponent and Describable objects, and 
 * other default objects. For the former it assigns an int
 * description id and keeps sequential ones in a component table.
 */
public class CReflector extends DefaultReflector{

    
  /** component table */
  protected Vector dcomps;


  /** keep the last index for links */
  protected int linkcount = 1;

  /** this index is used for independent resources without model link */
  protected int independentCount = 10000;

  
  /**
   * Constructor
   */
  public CReflector() {
      dcomps = new Vector();
      DUndefRect undefcomp = new DUndefRect();
      dcomps.addElement(undefcomp);
  }
    

  /**
   * Returns the component at compid, or null if out of range.
   */
  public DComponent getComponentOf(int compid){
      if(compid < 0 || compid >= dcomps.size())
          return null;
      return (DComponent)dcomps.elementAt(compid);
  }
    

  /***
   * The Reflector interface
   */
    public Object instantiate(String compname){
	Object obj = null;
	
        String dname = SymbolNameGenerator.instance().getDSymbolNameFrom(compname);
	if(dname == null){
            /**
             * test dname with reflection capability for each compname
             */
            String validDName[] = Bridge.instance().getDNamesFrom(compname);
            for( int i = validDName.length-1; i >= 0 ; i-- ){
                obj = super.instantiate(validDName[i]);
                if( obj != null )
                    break;
            }
	}
	else
	    obj = super.instantiate(dname);

        
	if( obj != null){
	    if(obj instanceof DComponent)
		setAdditionalProperty((DComponent)obj);
	    else if(obj instanceof DCurrentValue){
		setAdditionalProperty((DLink)obj);
                setAdditionalProperty(new DUndefRect());
            }
	    else if(obj instanceof DLink)
		setAdditionalProperty((DLink)obj);

	    else if(obj instanceof DAction)
		setAdditionalProperty((DAction)obj);

	    else if(obj instanceof DescribableImpl)
		setAdditionalProperty((DescribableImpl)obj);
            
	}
        else{
            /**
             * push Undef Rect object to correspond 
             * the generated qid
             */
            setAdditionalProperty(new DUndefRect());
        }
        
        return obj;
    }
    
    
    /**
     * Returns the registered component at the given index.
     */
    public Object getInstance(int key){
	return dcomps.elementAt(key);
    }

   
    protected void setAdditionalProperty(DComponent comp){
	comp.setDescriptionId(getLastIndexOfComps());
	dcomps.addElement(comp);
    }

    protected void setAdditionalProperty(DLink link){
	link.setDescriptionId(getLastIndexOfLinks());
    }

    protected void setAdditionalProperty(DAction action){
	if(action.hasSequentialID()){
	    action.setDescriptionId(getLastIndexOfComps());
	    dcomps.addElement(action);
	}
	else
	    action.setDescriptionId(getLastIndexOfIndependent());
    }

    
    protected void setAdditionalProperty(DescribableImpl obj){
	if(obj.hasSequentialId()){
	    obj.setDescriptionId(getLastIndexOfComps());
	    dcomps.addElement(obj);
	}
	else
	    obj.setDescriptionId(getLastIndexOfIndependent());
    }


     /**
      * Maps propname through the symbol's property table before setting.
     */
    public void setPropertyAsText(Object target, String propname, String value){
        String setterName = null;
        
        if( target instanceof DSymbol )
            setterName = (String)((DSymbol)target).getPropertyTable().get(propname);
        if ( setterName == null )
            setterName = propname;
        super.setPropertyAsText(target, setterName, value);
    }

     
     /**
      * Maps propname through the symbol's property table before setting,
      * in case the stored name differs from the original propname.
      */
     public void setPropertyAsObject(Object target, String propname, Object value){
        String setterName = null;
        
        if( target instanceof DSymbol )
            setterName = (String)((DSymbol)target).getPropertyTable().get(propname);
        if ( setterName == null )
            setterName = propname;
        super.setPropertyAsObject(target, setterName, value);
     }

     
    
   protected int getLastIndexOfComps(){
       return dcomps.size();
    }

   protected int getLastIndexOfLinks(){
       return linkcount++;
   }

   protected int getLastIndexOfIndependent(){
       return independentCount++;
   }
   
   
   /**
     * When a DLink instance has been added to target, 
     * some information of the target must be set to
     * the DLink instance for future use. We note the
     * name and the class specification of the set*()
     * method.
     */
    public void setProperty(Object target, String name, Object val, Class c){
      
      // links receive their context instead of a plain setter call
      if(setPropertyForLinks(target, name, val, c)){
          return;
      }

      /**
       * only Describable targets are set; some default values
       * are skipped.
       */
      if(target instanceof Describable){
          Describable dsbl = (Describable)target;
          try{
              if("setCommentX".equals(name)){
                  if(((Integer)val).intValue()==0)
                      return;
              }
              if("setCommentY".equals(name)){
                  if(((Integer)val).intValue()==0)
                      return;
              }
              if("setUserID".equals(name)){
                  if(((Integer)val).intValue()==-1)
                      return;
              }
              if("setIsOperational".equals(name)){
                  boolean trigger = ((Boolean)val).booleanValue();
                  if(!trigger)
                      return;
              }
              if("setCommentX".equals(name))
                  return;
              if("setCommentY".equals(name))
                  return;

              // the undefined action is not set
              if("setAction".equals(name) && val == DAction.undef)
                  return;

          }
          catch(Exception e){
          }
          setPropertyImpl(target, name, val, c);
          return;
      }
        
   }

    
    
   /**
    * set context
    */
   protected boolean setPropertyForLinks(Object target, String name, Object val, Class c){
       Object linkTarget = null;
       Object linkVal = null;

       if(val instanceof DLink){
           // hand the target context to the link
           set(val, "setContext", 
               new Class[]{Object.class, String.class, Class.class},
               new Object[]{target, name, c}
               );

           // attach the link to the target
           DLink link = (DLink)val;
           
           set(target, link.getSetterDescription(), 
               new Class[]{link.getSetterClass()},
               new Object[]{val}
               );
           return true;
       }
       
       return false;
   }
 
   
   
}

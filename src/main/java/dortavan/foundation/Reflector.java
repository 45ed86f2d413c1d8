package dortavan.foundation;

/**
 * Reflector creates objects and invokes their setters by 
 * using Java reflection API. Implementations may also give
 * the information in the format of java code to the Browser.
 */
public interface Reflector{
    

  /**
     * procedure call:
     *
     * <BR> obj = instantiate(objName)
     * 
     */
  public Object instantiate(String objName);

    
    /**
     * Returns the instance registered at the given index.
     */
    public Object getInstance(int compid);
    
    
    /** 
     * <BR> Set the action for the object
     */
    public void set(Object sender, String method,
    		    Class[] argclass, Object[] data);

    
    
    /**
     *  This method should be used only for invoking method of 
     *  those classes which are primitive including Object, which has
     *  no subclass and contains no dependent resources.
     */
    public void setPropertyAsText(Object sender, String method, String strval);

     
    /**
     * Sets a property whose value is given as an object.
     */
    public void setPropertyAsObject(Object sender, String method, Object val);


    public void setProperty(Object sender, String method, Object val, Class c);
    

}

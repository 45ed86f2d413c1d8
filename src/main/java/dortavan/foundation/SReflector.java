/*
 * Creates objects and applies their properties through the CReflector chain while writing the
 * matching constructor and setter text to the Browser given at construction. instantiate lets
 * CReflector create and number the object, then writes a constructor line for each Describable
 * that is not a DPrototype. set and setProperty make the real reflective call first and then write
 * its text. Values are rendered as literals by convertTypeAsText, which always refers to a
 * Describable value by its instance description.
 */
package dortavan.foundation;

import dortavan.beans.Browser;
import dortavan.beans.DAction;
import dortavan.beans.DExpression;
import dortavan.beans.DPrototype;
import dortavan.beans.Describable;
import dortavan.graphics.Resource;
import dortavan.util.Name;

public class SReflector extends CReflector{

     /** instance to write */
    protected Browser browser;
    
    public SReflector(Browser b){
        browser = b;
    }

  

    /**
     * Override the method in DefaultReflector. This method generates
     * the construction description.
     */
    public Object instantiate(String compname){
     	// CReflector assigns the description id and the table slot; a null result writes nothing.
     	Object obj = super.instantiate(compname); 

	if(obj == null)
	    return obj;

	// Every Describable except a DPrototype gets a constructor line, and its describer is not
	// checked.
	if(obj instanceof Describable && !(obj instanceof DPrototype)){
            
	    Describable ds = (Describable)obj;
            
            String classname = "";
            String objname = ds.getClass().getName();
            int index = 0;
            int counter = 0;

            // Counts the dots in the qualified name: "p.q.R" gives 2, so the class description is
            // used, while "p.q.r.S" gives 3 and the full name is written.
            while( (index = objname.indexOf(".", index) ) != -1 ){
                counter++;
                index++;
            }

            if( counter == 2 )
                classname = ds.getClassDescription();
            else
                classname = ds.getClass().getName();

            String objnames = ds.getInstanceDescription();
            
            browser.writeConstructor(classname, objnames);
        }

     	return obj; 
    } // instantiate

   


    /**
     * control the member functions of DSymbol
     * which are not accessible via set*() methods.
     */
    public void set(Object sender, String method, Class[] argclass, Object[] args){
        // The reflective call runs first; DefaultReflector.set catches a failure, and the call
        // text is still written.
        super.set(sender, method, argclass, args);
        
        // Only a Describable sender supplies an instance description to use as the receiver.
        String qid = null;
        if(sender instanceof Describable)
            qid = ((Describable)sender).getInstanceDescription();
        
        
        
        /**
         * output
         */
        StringBuffer newref = new StringBuffer();
        // Every call is written with its receiver prefix, comp1 included.
        newref.append(qid + "." + method + "(");
            
        for(int i = 0; i < args.length; i++){
            if(i != 0)
                newref.append(", ");
            String exec = convertTypeAsText(args[i]);
            // For a DExpression sender, an argument whose text is Undef View is written as null.
            if(exec.equals("Undef View") && (sender instanceof DExpression)){
                newref.append("null");
            }
            else
                newref.append(exec);
        }
        newref.append(");");
        browser.writeSetter(newref.toString());
      
    }
    
   
   
    /** 
     * This method should be used only for invoking method of 
     * those classes which are primitive including Object, which has
     * no subclass and contains no dependent resources.
     * @param m the setter name
     */
    public void setProperty(Object sender, String m, Object val, Class c){
        // A DLink value is attached with its context by CReflector and writes no text.
        if(setPropertyForLinks(sender, m, val, c)){
            return;
        }
        
        // The setter is applied for every value, and each Describable sender then gets a setter
        // line, default values included.
        setPropertyImpl(sender, m, val, c);
	if(sender instanceof Describable){
            String qid = ((Describable)sender).getInstanceDescription();
            String text = convertTypeAsText(val);
            browser.writeSetter(qid, m, text);
            return;
        }
    }
    
   
   
    /**
     * Unlike JReflector's static version, this is an instance method and never consults a
     * describer.
     */
    public String convertTypeAsText(Object val){
        if(val instanceof Object[]){
            String objtype;
            String classname = val.getClass().getName();
            String arrval;
            Object[] args;
            // "[Ljava.lang.String;" loses its first two characters and its last one, leaving
            // "java.lang.String" for the new-array expression.
            objtype =  classname.substring(2, classname.length()-1);
            
            StringBuffer newref = new StringBuffer();
            newref.append("new " + objtype + "[] {");
            args = (Object[])val;
            for(int i = 0; i < args.length; i++){
                if(i != 0){
                    newref.append(",");
                }
                newref.append(convertTypeAsText(args[i]));
            }
            newref.append("}");
            
            return newref.toString();
        }
        
        /**
         * as a singleton
         */
        else if(val == DAction.undef){
            DAction obj = (DAction)val;
            return obj.getConstructDescription();
        }
        else if(val instanceof Resource){
            return ((Resource)val).getSourceDescription();
        }
        else if(val instanceof Describable){
            return ((Describable)val).getInstanceDescription();
        }
        else if(val instanceof Class){ 
            return Name.getShortClassName((Class)val) + ".class";
        }
        else if(val instanceof Boolean){
            return val.toString();
        }
        else if(val instanceof Number){
            // Float values get an f suffix, so 2.0 becomes 2.0f.
            if(val instanceof Float){
                return val.toString() + "f";
            }
            return val.toString();
        }
        else{
            if(val == null)
                return "null";
            String str = val.toString();
            // Backslashes are escaped before quotes and line breaks so the added escape characters
            // are not escaped a second time.
            str = str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
            return "\"" + str + "\"";
        }
    }// convertTypeAsText
        
    
        
};

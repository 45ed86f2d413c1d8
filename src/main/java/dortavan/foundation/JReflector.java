/*
 * Creates objects and applies their properties through the CReflector chain, and at the same time
 * writes the matching Java source (constructor declarations and setter calls) to the Browser given
 * at construction. instantiate lets CReflector create and number the object before writing a
 * constructor line. set and setProperty make the real reflective call first and then write its
 * text. Argument values become Java literals through convertTypeAsText, which recurses into arrays
 * and hands an object that names a describer class to a new instance of that class. Objects that
 * name a describer get no constructor line and no set() line from this class.
 */
package dortavan.foundation;

import dortavan.beans.Browser;
import dortavan.beans.DAction;
import dortavan.beans.DExpression;
import dortavan.beans.DSheet;
import dortavan.beans.DUndefRect;
import dortavan.beans.Describable;
import dortavan.beans.ts.TSItemTableCell;
import dortavan.beans.ts.TSTrSheet;
import dortavan.bridge.Describer;
import dortavan.graphics.Resource;
import dortavan.util.Name;

/**
 * 
 * JReflector generates Java codes at source level by 
 * using Java reflection API. Actually the operation gives
 * the information in the format of java code to the Browser.
 * 
 */
public class JReflector extends CReflector{

    
    /** instance to write */
    protected Browser browser;
    
    public JReflector(Browser b){
        browser = b;
    }

  
    
    /**
     * Override the method in DefaultReflector. This method generates
     * the construction description.
     */
    public Object instantiate(String compname){
     	// CReflector resolves the symbol name and assigns the description id; when the lookup
     	// fails it registers a DUndefRect placeholder and returns null, so nothing is written.
     	Object obj = super.instantiate(compname); 

	if(obj == null)
	    return null;

        /**
         * UndefRect does not use the following
         * instantiation scheme.
         */  
        if(obj instanceof DUndefRect)
            return obj;
        
        
        /**
         * Only Describable objects other than DSheet, plus TSTrSheet and
         * TSItemTableCell, without their own describer get a constructor written.
         */
        if( (obj instanceof Describable && !(obj instanceof DSheet)) || (obj instanceof TSTrSheet) || (obj instanceof TSItemTableCell) ){
	    Describable ds = (Describable)obj;
            // A non-null describer means the object's text is produced by that describer class, as
            // convertTypeAsText does, so no constructor is written here.
            if(ds.getDescriber() == null){
	    
                String classname = "";
                String objname = ds.getClass().getName();
                int index = 0;
                int counter = 0;

                // Counts the dots in the fully qualified class name, for example "p.q.R" gives 2
                // and "p.q.r.S" gives 3; indexOf restarts one past each hit.
                while( (index = objname.indexOf(".", index) ) != -1 ){
                    counter++;
                    index++;
                }

                // Exactly two dots selects the object's own class description; any other depth
                // writes the fully qualified name.
                if( counter == 2 )
                    classname = ds.getClassDescription();
                else
                    classname = ds.getClass().getName();
            
                // The instance description is the name that later setter lines use as their
                // receiver.
                String objnames = ds.getInstanceDescription();
                browser.writeConstructor(classname, objnames);
                
            }
        }
     	return obj; 
    } // instantiate


    
    /**
     * control the member functions of DSymbol
     * which are not accessible via set*() methods
     */
    public void set(Object sender, String method, Class[] argclass, Object[] args){
        // The real call runs first; a failed invocation is caught inside DefaultReflector.set and
        // the call text is still written.
        super.set(sender, method, argclass, args);    
        if(sender instanceof Describable){
            Describable adaptor = (Describable)sender;
            if(adaptor.getDescriber() == null){
                String qid = adaptor.getInstanceDescription();
                StringBuffer newref = new StringBuffer();
                // Calls on the instance described as comp1 are written without a receiver, for
                // example "setName(...);" rather than "comp1.setName(...);".
                if("comp1".equals(qid))
                    newref.append(method + "(");
                else
                    newref.append(qid + "." + method + "(");
                // Arguments are joined with ", ", so the two arguments 3 and "x" give
                // qid.method(3, "x");.
                for(int i = 0; i < args.length; i++){
                    if(i != 0)
                        newref.append(", ");
                    String exec = JReflector.convertTypeAsText(args[i]);
                    // For a DExpression sender, an argument whose text is Undef View is written as
                    // the literal null.
                    if(exec.equals("Undef View") && (sender instanceof DExpression)){
                        newref.append("null");
                    }
                    else
                        newref.append(exec);
                }
                newref.append(");");
                browser.writeSetter(newref.toString());
            }
        }
      
    }
    
   
   
    /** 
     * This method should be used only for invoking method of 
     * those classes which are primitive including Object, which has
     * no subclass and contains no dependent resources.
     * @param m the setter name
     */
    public void setProperty(Object sender, String m, Object val, Class c){
        // A DLink value is given its context and attached through its own setter, and no text is
        // written for it.
        if(setPropertyForLinks(sender, m, val, c)){
            return;
        }
        
        // Unlike CReflector.setProperty, the setter is always applied here; the checks below only
        // decide whether its text is written.
        setPropertyImpl(sender, m, val, c);
	if(sender instanceof Describable){

            /**
             * write the setter unless a default value is skipped
             */
            
            Describable ds = (Describable)sender;
                // The casts expect Integer or Boolean values; a value of another type throws, is
                // caught, and the setter text is then written as usual.
                try{
                    if("setCommentX".equals(m)){
                        if(((Integer)val).intValue()==0)
                            return;
                    }
                    if("setCommentY".equals(m)){
                        if(((Integer)val).intValue()==0)
                            return;
                    }
                    // A setUserID of -1 and a setIsOperational of false count as defaults and are
                    // not written.
                    if("setUserID".equals(m)){
                        if(((Integer)val).intValue()==-1)
                            return;
                    }
                    if("setIsOperational".equals(m)){
                        boolean btn = ((Boolean)val).booleanValue();
                        if(!btn)
                            return;
                    }
                    // setCommentX and setCommentY are never written, whatever their value.
                    if("setCommentX".equals(m))
                        return;
                    if("setCommentY".equals(m))
                        return;
                    // the undefined action is not written
                    if("setAction".equals(m) && val == DAction.undef)
                        return;
                }
                catch(Exception e){}
                String qid = ((Describable)sender).getInstanceDescription();
                String text = convertTypeAsText(val);
                // comp1 is passed as a null qid, matching set(), which writes calls on comp1
                // without a receiver.
                if("comp1".equals(qid)){
                    qid = null;
                }
                browser.writeSetter(qid, m, text);
                return;
        }
    }
    
   
   
    public static String convertTypeAsText(Object val){
        if(val instanceof Object[]){
            String objtype;
            String classname = val.getClass().getName();
            String arrval;
            Object[] args;
            // A reference array's runtime name has the form "[Ltype;", so dropping the first two
            // and the last character turns "[Ljava.lang.String;" into "java.lang.String".
            objtype =  classname.substring(2, classname.length()-1);
            
            StringBuffer newref = new StringBuffer();
            // Elements are separated by "," with no space, giving new java.lang.String[]
            // {"a","b"}.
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
            Describable dsbl = (Describable)val;
            // Without a describer the value is referenced by its instance description; with one,
            // the named class is created by reflection and builds the text.
            String descrname = dsbl.getDescriber();
            if(descrname == null)
                return dsbl.getInstanceDescription();
            else{
                Describer generator = null;
                try{
                    generator = (Describer)Class.forName(descrname).newInstance();
                }
                catch(Exception e){
                    // A describer that cannot be created is reported on standard output and yields
                    // null instead of text.
                    System.out.println("JReflector faied to instantiate the describer of "
                                       + dsbl.getClass());
                    return null;
                }
                
                return generator.describe(dsbl);
            }
        }
        
        else if(val instanceof Class){ 
            return Name.getShortClassName((Class)val) + ".class";
        }
        else if(val instanceof Boolean){
            return val.toString();
        }
        else if(val instanceof Number){
            // Floats get an f suffix so the literal compiles as a float, for example 1.5 becomes
            // 1.5f; other numbers use toString unchanged.
            if(val instanceof Float){
                return val.toString() + "f";
            }
            return val.toString();
        }
        else{
            if(val == null)
                return "null";
            String str = val.toString();
            // Backslashes are doubled first so the backslashes added for quotes and line breaks
            // are not doubled again; a"b becomes "a\"b".
            str = str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
            return "\"" + str + "\"";
        }
    }// convertTypeAsText
        
    
        
};

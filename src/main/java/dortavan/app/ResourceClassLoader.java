package dortavan.app;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Use this {@link ResourceClassLoader} for class not in CLASSPATH.
 */
public class ResourceClassLoader extends ClassLoader {

    /**
     * Class name
     */
    String specialClass;

    /**
     * Constructor
     */
    public ResourceClassLoader() {
        super();
    }

    /**
     * Load special class file.
     * 
     * @param name special class file name
     * @return special class
     * @throws ClassNotFoundException
     */
    public Class loadSpecialClass(String name) throws ClassNotFoundException {
        specialClass = name;
        return super.loadClass(name);
    }
    
    /**
     * Load special class file.
     * 
     * @param names special class file names
     * @return special class
     * @throws ClassNotFoundException
     */
    public Class loadSpecialClass(String[] names) throws ClassNotFoundException {
        specialClass = names[names.length -1];
        return loadClass(names, true);
    }
    
    /**
     * Load class.
     * 
     * @param name class name
     * @param resolve 
     * @return Class
     * @throws ClassNotFoundException
     */
    protected Class loadClass(String name, boolean resolve) 
        throws ClassNotFoundException {            
        return loadClass(new String[] {name}, resolve);
    }
    
    /**
     * Load class.
     * 
     * @param names class names
     * @param resolve
     * @return Class
     * @throws ClassNotFoundException
     */
    protected Class loadClass(String[] names, boolean resolve)
        throws ClassNotFoundException {
    
        Exception err = null;
        for(int i=0; i < names.length; i++) {
            String name = names[i];
            try {
                if(Debug.studio)
                    DMsg.warn(true, "ResourceClassLoader.loadClass(" + name + ", " + resolve + ")");

                name = name.replace('.', '/');
                if(name.equals(specialClass)) {
                    File file = new File(name+".class");
                    byte[] ba = new byte[(int)file.length()];
                    (new FileInputStream(file)).read(ba);
                    Class clazz = defineClass(null, ba, 0, ba.length);
                    if(resolve) {
                        if(Debug.studio) {
                            DMsg.warn(true, "Invoke resolveClass(" + clazz.getName() + ")");
                        }
                        resolveClass(clazz);
                    }
                    return clazz;
                }
                else {
                    name = name.replace('/', '.');
                    return Class.forName(name);
                }
            } catch (NullPointerException e) {
                err = e;
            } catch (FileNotFoundException e) {
                err = e;
            } catch (IOException e) {
                err = e;
            }
        }
        if(err != null)
            DMsg.info(Debug.studio, "EXCEPTION:" + err.toString());
        return null;
    }
}

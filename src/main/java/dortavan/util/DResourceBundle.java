/*
 * Static facade over a single DResourceBundle proxy that looks up localized objects, strings and
 * keys. Each instance wraps one ListResourceBundle loaded once from a base name and locale. Static
 * calls made before setProxy, or made against a proxy whose bundle was never loaded, log a warning
 * gated by Debug.property and return "" (or null for keys).
 */
package dortavan.util;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

public class DResourceBundle {

    protected ListResourceBundle lrb = null;
    protected static DResourceBundle proxy = null;

    /**
     * Subclasses can start without a bundle and call setBundle later.
     */
    protected DResourceBundle(){}

    public DResourceBundle(String baseName) {
	this(baseName,Locale.getDefault());
    }

    public DResourceBundle(String baseName,Locale locale){
	setBundle(baseName,locale);
    }

    /**
     * First proxy wins. Later calls only warn.
     */
    public static void setProxy(DResourceBundle newProxy){
	if(proxy == null){
	    proxy = newProxy;
	}else{
	    DMsg.warn(Debug.property, "[WARN] ResourceBundleProxy has set.");
	}
    }

    protected void setBundle(String baseName,Locale locale){
	if(lrb == null){
	    // The cast throws ClassCastException if the bundle found is not list-based, for example a
	    // properties-file bundle.
	    lrb = (ListResourceBundle)ResourceBundle.getBundle(baseName,
							       locale);
	}else{
	    DMsg.warn(Debug.property, "[WARN] ResourceBundle has set.");
	}
    }

    public static Object handleGetObject(String key){
	if(proxy != null){
	    return proxy.doHandleGetObject(key);
	}else{
	    DMsg.warn(Debug.property, "[WARN] "
		      + "DResourceBundle.handleGetObject Proxy has not set.");
	    return "";
	}
    }

    protected Object doHandleGetObject(String key){
	if(lrb != null){
	    // ListResourceBundle.handleGetObject checks only this bundle, not parents, and returns
	    // null for a missing key.
	    return lrb.handleGetObject(key);
	}else{
	    DMsg.warn(Debug.property, "[WARN] "
		      + "DResourceBundle.doHandleGetObject "
		      + "ListResourceBundle has not set.");
	    return "";
	}
    }

    public static String handleGetString(String key){
	if(proxy != null){
	    return proxy.doHandleGetString(key);
	}else{
	    DMsg.warn(Debug.property, "[WARN] "
		      + "DResourceBundle.handleGetString Proxy has not set.");
	    return "";
	}
    }

    protected String doHandleGetString(String key){
	if(lrb != null){
	    // A non-String value throws ClassCastException here.
	    return (String)lrb.handleGetObject(key);
	}else{
	    DMsg.warn(Debug.property, "[WARN] "
		      + "DResourceBundle.doHandleGetString "
		      + "ListResourceBundle has not set.");
	    return "";
	}
    }
    public static Enumeration getKeys(){
	if(proxy != null){
	    return proxy.doGetKeys();
	}else{
	    DMsg.warn(Debug.property, "[WARN] "
		      + "DResourceBundle.getKeys Proxy has not set.");
	    return null;
	}
    }

    protected Enumeration doGetKeys(){
	if(lrb != null){
	    return lrb.getKeys();
	}else{
	    DMsg.warn(Debug.property, "[WARN] "
		      + "DResourceBundle.doGetKeys "
		      + "ListResourceBundle has not set.");
	    return null;
	}
    }
}

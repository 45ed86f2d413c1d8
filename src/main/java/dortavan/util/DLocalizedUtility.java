/*
 * Static facade for locale-dependent text measurement and conversion, which delegates to one
 * subclass instance installed through setProxy. Until a proxy is set, each call logs a warning
 * gated by Debug.property and returns a neutral fallback.
 */
package dortavan.util;

public abstract class DLocalizedUtility {
	private static DLocalizedUtility proxy;
	/**
	 * Only the first proxy sticks. Later calls are ignored apart from a warning.
	 */
	public static void setProxy(DLocalizedUtility newProxy){
		if(proxy == null){
			proxy = newProxy;
			DMsg.info(Debug.property, "[INFO] DLocalizedUtility instance set");
		}else{
			DMsg.warn(Debug.property, "[WARN] DLocalizedUtility instance has set");
		}
	}
	
	public static boolean isStandardWidthChar(String s){
		if(proxy != null){
			return proxy.doIsStandardWidthChar(s);
		}else{
			DMsg.warn(Debug.property, "[WARN] DLocalizedUtility has not set");
			// Without a proxy, every character counts as standard width.
			return true;
		}
	}
	public static int getCharWidth(String s){
		if(proxy != null){
			return proxy.doGetCharWidth(s);
		}else{
			DMsg.warn(Debug.property, "[WARN] DLocalizedUtility has not set");
			// Without a proxy, width 1 is assumed.
			return 1;
		}
	}
	
	public static String convertToLocalizedString(String value) {
		if(proxy!=null){
			return proxy.doConvertToLocalizedString(value);
		}else{
			DMsg.warn(Debug.property, "[WARN] DLocalizedUtility has not set");
			// Without a proxy, the input is returned unchanged.
			return value;
		}
	}
	
	protected abstract boolean doIsStandardWidthChar(String s);
	protected abstract int doGetCharWidth(String s);
	protected abstract String doConvertToLocalizedString(String value);
}

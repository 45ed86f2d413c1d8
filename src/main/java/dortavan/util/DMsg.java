/*
 * Console logger whose every method takes a boolean switch, usually a Debug flag, and prints a
 * timestamped line only when that switch is true. Messages typed NOTIFY_USER are also broadcast as
 * a "DMsg" property change to registered listeners. The warn and fwarn forms produce the same
 * output as info, so any level tag has to be part of the text.
 */
package dortavan.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Date;

public class DMsg {
	
	public static final int NOTIFY_SYSTEM = 0;
	public static final int NOTIFY_USER = 1;

	/**
	 * This marker is written in place of null parameters by format.
	 */
	private static final String NULL_STRING = "COMPILE_CODE";
	
	/**
	 * Listeners receive events whose source is this private Object, not DMsg.
	 */
	private static PropertyChangeSupport support = new PropertyChangeSupport
		(new Object());
		
	public static void addPropertyChangeListener(PropertyChangeListener l){
		support.addPropertyChangeListener(l);
	}
	
	public static void removePropertyChangeListener(PropertyChangeListener l){
		support.removePropertyChangeListener(l);
	}

	/**
	 * Builds "Class.method(p1,p2)" and appends "::" plus e.toString() when e is given. For
	 * example, params {"x",null} yield "A.m(x,<NULL_STRING>)".
	 */
	private static String format(String className,String method,
								  String[] params,Exception e){
		StringBuffer buffer = new StringBuffer();
		buffer.append(className + "." + method + "(");
		if(params != null && params.length > 0){
			buffer.append(((params[0] != null)?(params[0]):(NULL_STRING)));
			for(int i = 1;i < params.length;i ++){
				buffer.append("," + (params[i] != null?params[i]:NULL_STRING));
			}
		}
		if(e != null){
			buffer.append(")::" + e.toString());
		}else{
			buffer.append(")");
		}
		return buffer.toString();
	}
	
	public static void info(boolean b,String value){
		info(b,value,NOTIFY_SYSTEM);
	}
	
	public static void info(boolean b,String value,int type){
		if(b){
			if(type == NOTIFY_USER){
				// Because the old value is null, the event fires every time, even for repeated
				// messages.
				support.firePropertyChange("DMsg",null,value);
			}
			System.out.println("[" + new Date() + "] " + value);
		}
	}
	
	public static void finfo(boolean b,String className,String method,
							 String[] params,Exception e,int type){
		info(b,format(className,method,params,e),type);
	}

	public static void finfo(boolean b,String className,String method,
							 String[] params,Exception e){
		finfo(b,className,method,params,e,NOTIFY_SYSTEM);
	}
	
	public static void fwarn(boolean b,String className,String method,
							 String[] params,Exception e,int type){
		info(b,format(className,method,params,e),type);
	}
	
	public static void fwarn(boolean b,String className,String method,
							 String[] params,Exception e){
		// This routes through finfo with NOTIFY_SYSTEM, so the output matches fwarn with that
		// type.
		finfo(b,className,method,params,e,NOTIFY_SYSTEM);
	}

	public static void warn(boolean b,String value){
		info(b,value);
	}
	
	public static void warn(boolean b,String value,int type){
		info(b,value,type);
	}


	public static void fatal(boolean b,String value){
		info(b,value);
		// The process exits with status 1 even when b is false; only the message is gated.
		System.exit(1);
	}

	public static void fatal(String value){
		fatal(true,value);
	}
	
	public static void main(String[] args){
		warn(true,"first test");
	}
}

/*
 * Static switches route log messages to one shared sink: a log file once setFileName has opened
 * one, otherwise standard output. The level-based println prints only when debugLevel is nonzero
 * and at least the message level, while the other three methods each check their own boolean flag.
 */
package dortavan.net.client.debug;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class HGDebug {
	/**
	 * Levels rank 1 to 3, and a message of level L prints when debugLevel is at least L.
	 */
	public final static int LowLevel = 0x01;
	public final static int MiddleLevel = 0x02;
	public final static int HighLevel = 0x03;	
	/**
	 * Null until setFileName succeeds, then shared by every caller of the static methods.
	 */
	private static PrintWriter psOut = null;
	public static int debugLevel = 0x0;
	public static boolean isLogicLog = false;
	public static boolean isDataLog = false;
	public static boolean isWarnning = false;
	public static void setDebugLevel(int newValue)
	{
		debugLevel = newValue;
	}
	public static void setLogicLog(boolean newValue)
	{
		isLogicLog = newValue;
	}
	public static void setDataLog(boolean newValue)
	{
		isDataLog = newValue;
	}
	public static void setWarnning(boolean newValue)
	{
		isWarnning = newValue;
	}
	
	public void setFileName(String fileName){
		try{
			FileOutputStream ou = null;
			// With ".log" appended, a name of "run" opens "run.log" and truncates any existing
			// file.
			fileName += ".log";
			ou = new FileOutputStream(fileName);
			// Autoflush makes each println reach the file at once.
			psOut = new PrintWriter(ou, true);
		}catch(Exception e)
		{
			System.out.println("fatal error:"+e);
			e.printStackTrace();
		}
	}
	public static void println(int level,String pString)
	{
		// Zero silences all levelled output, even level 0. With debugLevel 2, levels 1 and 2 print
		// and level 3 is skipped.
		if(0x00 == debugLevel)return;
		if(debugLevel < level)return;
		
		if(psOut != null)
		{
			psOut.println(pString);
		}else
		{
			System.out.println(pString);
		}
	}
	public static void logicLog(String pString)
	{
		if(!isLogicLog)return;
		
		if(psOut != null)
		{
			psOut.println(pString);
		}else
		{
			System.out.println(pString);
		}
	}
			
	public static void dataLog(String pString)
	{
		if(!isDataLog)return;
		
		if(psOut != null)
		{
			psOut.println(pString);
		}else
		{
			System.out.println(pString);
		}
	}
	public static void warnning(String pString)
	{
		if(!isWarnning)return;
		
		if(psOut != null)
		{
			psOut.println("【Warnning】"+pString);
		}else
		{
			System.out.println("【Warnning】"+pString);
		}
		
	}
}

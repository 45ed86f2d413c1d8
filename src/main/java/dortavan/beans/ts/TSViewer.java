package dortavan.beans.ts;

/**
 * default viewer for TS domain. <br>
 */

public class TSViewer {

	public static void readConfigFiles() {}
}

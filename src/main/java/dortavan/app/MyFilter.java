/*
 * Accepts a name only when the text after its last dot is gha in any letter case; a dot at the
 * very start or end, as in ".gha", means rejection.
 */
package dortavan.app;

import java.io.File;
import java.io.FilenameFilter;

class MyFilter implements FilenameFilter {
	
	public boolean accept(File directory, String name) {
		String  temp = new File(name).getName();
		int pos = temp.lastIndexOf('.');
	
		if(pos > 0 && pos < (temp.length()-1)) {
			if(temp.substring(pos+1).toLowerCase().equals("gha")) {
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}
}

/*
 * Maps symbol names from .g files to Java class names by stripping a recognised prefix and
 * rewriting each '-' as "Bar". A single shared instance is used; setProject supplies the project's
 * G keywords and registers the bridge as a listener so the keywords reload when the project
 * reports a "setGKeywords" change. Until setProject runs, G-keyword matching finds nothing, so
 * only the fixed "GRP" prefix and the dash rewrite apply. getDNameFrom yields one name, while
 * getDNamesFrom yields candidate names whose count depends on the project and its subprojects. Two
 * static helpers convert angles.
 */
package dortavan.bridge;

import dortavan.development.DProject;
import dortavan.development.GKeywords;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

/**
 * Class for bridge between .g file symbol name and java class name.
 */

public class Bridge implements PropertyChangeListener {

	/**
	 * Created eagerly when the class loads; instance() always returns this object.
	 */
	private static Bridge _instance = new Bridge();
	
	final static String GRP_KEYWORD   = "GRP";
	final static String GH_KEYWORD    = "GV";
	final static String G_KEYWORD     = "G";
	final static String RT_KEYWORD    = "V";
	final static String TS_GRP_KEYWORD    = "GRP";
	final static String DORTAVAN_KEYWORD= "dortavan.beans.D";
	final static String DORTAVAN_TS_KEYWORD= "dortavan.beans.ts.D";
	final static String DORTAVAN_SHORTKEYWORD= "D";
	final static String DORTAVAN_SYMBOL_PATH ="dortavan.beans.";
	final static String DORTAVAN_BAR_STRING  ="Bar";
	final static String DORTAVAN_TS_PATH ="dortavan.beans.ts.";
	static Hashtable ht;
	private DProject project;
	private String keywords[];
	/**
	 * Fixed list, checked before the project's G keywords in getDNameFrom, so "GRPChart" becomes
	 * "dortavan.beans.ts.DChart".
	 */
	private String tskeywords[] = {TS_GRP_KEYWORD};

	static public synchronized Bridge instance() {
		return _instance;
	}
	/**
	 * get dooar class name from Symbol class name.
	 */
	public String getDNameFrom(String symbolName) {
		String ts_keyword = null;
		if( (ts_keyword = startsWithTSKeywords(symbolName)) != null ) {
			return DORTAVAN_TS_KEYWORD + symbolName.substring(ts_keyword.length());
		}
		String keyword = null;
		// When a keyword matches but the symbol starts with "Graph", the prefix is "", so the
		// whole name is kept; with keyword "G", "Graph" becomes "dortavan.beans.DGraph".
		if( (keyword = startsWithGKeywords(symbolName)) != null ) {
			return DORTAVAN_KEYWORD + symbolName.substring(keyword.length());
		}

		String symbolClassName = symbolName;
		int index = symbolClassName.indexOf('-');
	
		// indexOf returns -1 once no dash is left, which ends the loop; for example "a-b-c"
		// becomes "aBarbBarc".
		while( index >= 0 && index < symbolClassName.length() ) {
			symbolClassName = symbolClassName.substring(0,index) + DORTAVAN_BAR_STRING + 
								symbolClassName.substring(index + 1,symbolClassName.length());
			index = symbolClassName.indexOf('-');
		}
		symbolClassName = DORTAVAN_SYMBOL_PATH + symbolClassName;
		return symbolClassName;
	}
	/**
	 * returns possible dortavan class names from symbol name.
	 */
	public String[] getDNamesFrom(String symbolName) {
		String ts_prefix =null;
		
		int array_size = 0;
		String[] canideates = null;
		// The array has 2 slots without a project, 3 with a project that has no subprojects, and 4
		// otherwise; the branches below fill exactly that many.
		if( project == null ) {
			canideates = new String[2];
			array_size = 2;
		}
		else {
			if( project.getSubprojects().isEmpty() ) {
				canideates = new String[3];
				array_size = 3;
			}
			else {
				canideates = new String[4];
				array_size = 4;
			} 
		}
		// Only the project's G keywords are tried here; the "GRP" prefix gets no separate check in
		// this method.
		String prefix = startsWithGKeywords(symbolName);
		if( prefix != null ) { 

			String postfix = symbolName.substring(prefix.length());
			if( project != null ) {
				if( project.getSubprojects().isEmpty() ) {
					// Candidates run from the core beans package to the ts package to the
					// project's package, with "D" prefixed to the name after its keyword.
					canideates[0] = DORTAVAN_KEYWORD + postfix;
					canideates[1] = DORTAVAN_TS_KEYWORD + postfix;
					canideates[2] = DORTAVAN_SYMBOL_PATH + project.getName() + "." + DORTAVAN_SHORTKEYWORD + postfix;
				}
				else {
					canideates[0] = DORTAVAN_KEYWORD + postfix;
					canideates[1] = DORTAVAN_TS_KEYWORD + postfix;
					canideates[2] = DORTAVAN_SYMBOL_PATH + project.getName() + "." + DORTAVAN_SHORTKEYWORD + postfix;
					//only pick up the first sub project not to occur many path names.
					canideates[3] = DORTAVAN_SYMBOL_PATH + project.getName() + "." + 
												project.getSubprojects().getSubprojects()[0] + "." + DORTAVAN_SHORTKEYWORD + postfix;
				}
			}
			else {
				canideates[0] = DORTAVAN_KEYWORD + postfix;
				canideates[1] = DORTAVAN_TS_KEYWORD + postfix;
			}
			return canideates;
		}
		String symbolClassName = symbolName;
		int index = symbolClassName.indexOf('-');
	
		while( index >= 0 && index < symbolClassName.length() ) {
			symbolClassName = symbolClassName.substring(0,index) + DORTAVAN_BAR_STRING + 
								symbolClassName.substring(index + 1,symbolClassName.length());
			index = symbolClassName.indexOf('-');
		}
		// Names without a keyword keep the same candidate order but get no "D" prefix.
		if( project != null ) {
			if( project.getSubprojects().isEmpty() ) {
				canideates[0] = DORTAVAN_SYMBOL_PATH + symbolClassName;
				canideates[1] = DORTAVAN_TS_PATH + symbolClassName;
				canideates[2] = DORTAVAN_SYMBOL_PATH + project.getName() + "." + symbolClassName;
			}
			else {
				canideates[0] = DORTAVAN_SYMBOL_PATH + symbolClassName;
				canideates[1] = DORTAVAN_TS_PATH + symbolClassName;
				canideates[2] = DORTAVAN_SYMBOL_PATH + project.getName() + "." + symbolClassName;
				//only pick up the first sub project not to occur many path names.
				canideates[3] = DORTAVAN_SYMBOL_PATH + project.getName() + "." + 
												project.getSubprojects().getSubprojects()[0] + "." +
												symbolClassName;
			}
		}
		else {
			canideates[0] = DORTAVAN_SYMBOL_PATH + symbolClassName;
			canideates[1] = DORTAVAN_TS_PATH + symbolClassName;
		}
		return canideates;
	}
	/**
	 * get short dooar class name from symbol name.
	 */
	static public String getDNameShortFrom(String symbolName) {
        // Uses the fixed constants rather than the project's keywords, so this works statically;
        // "GRP" and "GV" are tried before "G", which also prefixes them. For example "GVText"
        // returns "DText", and a matched name gets no dash rewrite.
        if( symbolName.startsWith(TS_GRP_KEYWORD) ) { return DORTAVAN_SHORTKEYWORD + symbolName.substring(TS_GRP_KEYWORD.length());}
        if( symbolName.startsWith(GH_KEYWORD) ) { return DORTAVAN_SHORTKEYWORD + symbolName.substring(GH_KEYWORD.length());}
        if( symbolName.startsWith(G_KEYWORD) ) { return DORTAVAN_SHORTKEYWORD + symbolName.substring(G_KEYWORD.length());}
        if( symbolName.startsWith(RT_KEYWORD) ) { return DORTAVAN_SHORTKEYWORD + symbolName.substring(RT_KEYWORD.length());}
		
        if( symbolName.startsWith(TS_GRP_KEYWORD) ) { return DORTAVAN_SHORTKEYWORD + symbolName.substring(TS_GRP_KEYWORD.length());}

		String symbolClassName = symbolName;
		int index = symbolClassName.indexOf('-');
	
		while( index >= 0 && index < symbolClassName.length() ) {
			symbolClassName = symbolClassName.substring(0,index) + DORTAVAN_BAR_STRING + 
								symbolClassName.substring(index + 1,symbolClassName.length());
			index = symbolClassName.indexOf('-');
		}
		symbolClassName =  DORTAVAN_SYMBOL_PATH + symbolClassName;
		return symbolClassName;
	}

	/**
	 * Returns the first keyword in array order that prefixes the name, so the project's keyword
	 * order decides between overlapping prefixes.
	 */
	private String startsWithGKeywords(String symbolName) {
		if(keywords == null ) return null;
		for( int i = 0; i < keywords.length; i++ ) {
			String keyword = keywords[i];
			if( symbolName.startsWith(keyword) ) {  
				if( symbolName.startsWith("Graph") ) return "";
				return keyword; 
			}
		}
		return null;
	}
	
	private String startsWithTSKeywords(String symbolName) {
		if(tskeywords == null ) return null;
		for( int i = 0; i < tskeywords.length; i++ ) {
			String keyword = tskeywords[i];
			if( symbolName.startsWith(keyword) ) {  
				if( symbolName.startsWith("Graph") ) return "";
				return keyword; 
			}
		}
		return null;
	}
	
	/**
	 * set project information to get symbol name by user project.
	 */
	public void setProject(DProject _project) {
		// The project must not be null, and each call adds another listener registration.
		this.project = _project;
		this.project.addPropertyChangeListener(this);
		setGKeywords(project.getGKeywords());		
	}

	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		// Other property names are ignored; a null keyword object leaves the previous keywords in
		// place.
		if( name.equals("setGKeywords") ) setGKeywords(project.getGKeywords());
	}

	private void setGKeywords(GKeywords keywordObj) {
		if( keywordObj == null ) return;
		this.keywords = keywordObj.getKeywords();
	}
	/**
	 * Mirrors the angle around 90 degrees, for example 30 becomes 60.
	 */
	static public float getDStartAngle(float angle) {
		return -1*angle+90; 
	}
	static public float getDArcAngle(float angle) {
		// Negates the arc, so 90 becomes -90.
		return angle*-1; 
	}
	static public void main(String[] args) {
		// Needs one argument; with no project set, only the "GRP" prefix and the dash rewrite take
		// effect.
		System.out.println(instance().getDNameFrom(args[0]));
	}	
}

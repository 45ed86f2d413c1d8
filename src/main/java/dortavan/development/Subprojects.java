/*
 * Keeps a list of subproject names as one comma-joined buffer. The setters and addSubproject build
 * the text, getSubprojects splits it into an array, and save with restore carries the raw text.
 * Nothing is removed or deduplicated, so a name added twice is returned twice.
 */
package dortavan.development;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
	サブプロジェクトリストを表すクラス。<Br>
	 
**/
public class Subprojects
{
	private static final String DELIMETER = ",";
	private StringBuffer subprojects;
	
	public static Subprojects restore(String backup) {
		return new Subprojects(backup);
	}
	
	public Subprojects()
	{
	}

	public Subprojects(String backup)
	{
		setSubprojects(backup);
	}

	public Subprojects(String[] subprojects)
	{
		setSubprojects(subprojects);
	}

	public void setSubprojects(String backup)
	{
		subprojects = new StringBuffer(backup);
	}

	public void setSubprojects(String[] subprojects)
	{
		// Needs at least one element; {"a","b"} becomes "a,b".
		this.subprojects = new StringBuffer(subprojects[0]);
		for (int i = 1; i < subprojects.length; ++i) this.subprojects.append(DELIMETER + subprojects[i]);
	}

	public String[] getSubprojects()
	{
		if(subprojects==null) return null;
		Vector v = new Vector();
		StringTokenizer st = new StringTokenizer(subprojects.toString(), DELIMETER);
		try {
			for(;;) 
			{
				// nextToken throws once the tokens run out, which ends the loop.
				v.addElement(st.nextToken());
			}
		}
		catch(NoSuchElementException nsee) 
		{
			// 正常終了
		}
		
		String[] subs = new String[v.size()];
		v.copyInto(subs);		
		return subs;

	}

	public void addSubproject(String subproject)
	{
		if(subprojects==null) 
		{                     
			subprojects = new StringBuffer();
		}
		subprojects.append(DELIMETER+subproject);
	}

	public String save()
	{
		return subprojects.toString();
	}

	public String toString()
	{
		return subprojects.toString();
	}
	/**
	 * @return Returns true if this object is empty.
	 */
	public boolean isEmpty() {
		// Also true before any text is set; a lone comma counts as non-empty even though
		// getSubprojects returns no names for it.
		if(subprojects!=null && subprojects.length()>0){
			return false;
		}else{
			return true;
		}
	}
}

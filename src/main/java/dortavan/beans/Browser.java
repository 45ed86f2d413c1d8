package dortavan.beans;

/** This interface provides the method calls to help generate beans. */
public interface Browser {
	public String  getName();			// Returns the name of this browser.
	public String  getNameNoSuffix();	// Returns the name without suffix.
	public void    setKidNames(String kids[]); // Sets the names of contained beans.
	public void	   writeLine(String line); // Writes a line.
	public void	   writeConstructor(String commaSeparatedParamTypes, String commaSeparatedParamNames);
	public void	   writeSetter(String paramTypeName, String setTargets, String paramName);
	public void	   writeSetter(String paramName);
	public void	   flush(Object classImage);
	public void	   notifyParseFinished(Object target);
}

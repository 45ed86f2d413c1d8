/*
 * Shows the value as a masked label.
 */
package dortavan.beans;

public class DPasswordField extends DStringField {
    public static final char DEFAULT_ECHO_CHAR = '*';

    private char echoChar = DEFAULT_ECHO_CHAR;
    
    public void setEchoChar(char ch) { this.echoChar = ch; }
    public char getEchoChar() { return echoChar; }

    protected String makeLabel() {
        // Every character of the value is replaced by the echo character, then frontString and
        // afterString are added around it. For example, "abc" with '*' and front "[" gives "[***".
        StringBuffer b = new StringBuffer(value.toString());
        
        // An echo character of '\000' leaves the value readable.
        if(echoChar != '\000')
        	for(int i = b.length() - 1; i >= 0; i--) 
	                b.setCharAt(i, echoChar);
        
        if(frontString.length() > 0)
			b.insert(0, frontString);
        
        if(afterString.length() > 0)
			b.append(afterString);
        
        return b.toString();
    }
}

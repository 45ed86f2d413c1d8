/*
 * Parses a put-property action from the scanner's token stream. When executed, it converts a
 * stored string to a boxed value of a named type and passes it to a one-argument setter on a
 * target object. parse reads an integer id and then subject, propName and connections sections,
 * recording each through builder.set calls that name this object's setSubject, setPropName and
 * setConnections. executeBody later resolves the subject, lets an integer-field executer replace
 * the string value, converts the value, invokes the setter reflectively and flushes the executer's
 * sheet.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

public class DPutPropertyAction extends DAction {

  private int id;
  private Object subject;
  private String propName;
  private String value;
  private String type;

  public DPutPropertyAction() {
    super();
  }
  
  public void setSubject(Object subject) { this.subject = subject; }
  public Object getSubject() { return subject; }

  public void setPropName(String name) { this.propName = name; }
  public String getPropName() { return propName; }

  public void setConnections(String value, String type) {
    this.value = value;
    this.type = type;
  }

  
  /**
   * The subject may be a DLink, in which case the link's current value is the real target; any
   * other subject is used as it is.
   */
  public void executeBody() {
    Object target;
    if (subject instanceof DLink) {
      target = ((DLink)subject).getValue();
    } else {
      target = subject;
    }
    
    // When the executer is a DIntField, its current value replaces the string recorded by
    // setConnections, and the replacement stays in the field for later runs.
    if (executer instanceof DIntField) {
      value = ((DIntField)executer).getValue().toString();
    }
    System.out.println("input val:" + value);
    
    // Conversion is chosen by the exact type string. Char takes only the first character, and an
    // unrecognised type leaves objVal null, which is still passed to the setter.
    Object objVal = null;
    if ("Char".equals(type)) {
      objVal = new Character(value.toCharArray()[0]);
    } else if ("Boolean".equals(type)) {
      objVal = new Boolean(value);
    } else if ("Short".equals(type)) {
      objVal = new Short(value);
    } else if ("Int".equals(type)) {
      objVal = new Integer(value);
    } else if ("Float".equals(type)) {
      objVal = new Float(value);
    } else if ("String".equals(type)) {
      objVal = new String(value);
    } else if ("Double".equals(type)) {
      objVal = new Double(value);
    } else {
      System.err.println("[DPutPropertyAction] not support class type : " + type);
    }
    
    // The setter is looked up with a single Object parameter, so it must be declared with exactly
    // that parameter type to be found. Any reflective failure, and any failure in flushAll, is
    // only printed.
    try {
      target.getClass().getMethod("set" + Name.makeFirstToUpper(propName),
				  new Class[] { Object.class })
	.invoke(target, new Object[] { objVal });
      executer.getSheet().flushAll();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }


  public void parse(DortavanScanner scanner, Builder builder)
    throws ParseStopException
  {
    Class[] types = new Class[]{Object.class};
    String	key = null;    
    // The first token must parse as an integer id; otherwise parsing stops and reports that token.
    String tmp = scanner.getNextToken();
    try {
      id = Integer.parseInt(tmp);
    } catch (NumberFormatException e) {
      throw new ParseStopException("[Parse Error at DPutPropertyAction]", tmp);
    }

    tmp = scanner.getNextToken();
    if (tmp.equals("(")) {
      tmp = scanner.getNextToken();
      if (!tmp.equals("subject")) {
	throw new ParseStopException("[Parse Error at DPutPropertyAction]",
				     tmp);
      }
    
      tmp = scanner.getNextToken();
      // A nested opening parenthesis introduces a class entity whose parsed target becomes the
      // subject; otherwise the token itself is handed to setSubject as a String key.
      if (tmp.equals("(")) {
	tmp = scanner.getNextToken();
	DClassEntity entity = new DClassEntity(null, tmp, scanner, builder);
	entity.parse();
	builder.set(this, "setSubject", types, new Object[]{entity.getTarget()});
	tmp = scanner.getNextToken();
      } else {
	key = tmp;
	tmp = scanner.getNextToken();
	builder.set(this, "setSubject", new Class[]{String.class}, 
		    new Object[]{new String(key)});
      }
      // Two further tokens are consumed without being checked before the propName keyword is
      // required.
      tmp = scanner.getNextToken();

      tmp = scanner.getNextToken();
      if (!tmp.equals("propName")) {
	throw new ParseStopException("[Parse Error at DPutPropertyAction]",
				     tmp);
      }

      // The token after propName is the property name; the next two tokens are consumed without
      // being checked before connections is required.
      tmp = scanner.getNextToken();
      String propName = tmp;
      tmp = scanner.getNextToken();
      builder.set(this, "setPropName", new Class[]{String.class}, 
		  new Object[]{new String(propName)});
      tmp = scanner.getNextToken();

      tmp = scanner.getNextToken();
      if (!tmp.equals("connections")) {
	throw new ParseStopException("[Parse Error at DPutPropertyAction]",
				     tmp);
      }

      // connections is followed by exactly two tokens: the value string and then the type name
      // that executeBody switches on.
      String val = scanner.getNextToken();
      String type= scanner.getNextToken();

      builder.set(this, "setConnections", 
		  new Class[]{String.class, String.class}, 
		  new Object[]{new String(val), (new String(type))});
      
      tmp = scanner.getNextToken();
      // After one more unchecked token, the closing parenthesis is required; the error reports the
      // token read just before it.
      if (!scanner.getNextToken().equals(")")) {
	throw new ParseStopException("[Parse Error at DPutPropertyAction]",
				     tmp);
      }	
    } else if (tmp.equals(")")) {
      return;
    } else {
      throw new ParseStopException("[Parse Error at DPutPropertyAction]",
				   tmp);
    }

  }
}

/*
 * Parses one parenthesised class block from the scanner into a target object. Primitive-like names
 * such as Double, Int or GColor take a single token as their target. OBJECT looks up an existing
 * instance by numeric id. Any other name is instantiated through the Builder, with DUndefRect as a
 * fallback, and is then parsed by the object itself if it is Parsable, or else as a run of
 * property blocks handed to DPropertyEntity. The constructor creates the target, so it must run
 * before parse.
 */
package dortavan.bridge;

import dortavan.beans.DComponent;
import dortavan.beans.DUndefRect;
import dortavan.beans.Parsable;

public class DClassEntity extends DStackEntity {
	private Builder builder;
	/**
	 * create empty entity.<br>
	 */
	protected DClassEntity() {
		
	}
	public DClassEntity(DStackEntity _parent,String _name,DortavanScanner _scanner,Builder _builder) {
		super(_parent,_name,_scanner);
		this.builder = _builder;
		if( name.equals("Double") ||
			name.equals("Float") ||
			name.equals("Int") ||
			name.equals("Bool") ||
			name.equals("Boolean") ||
			name.equals("GColor") ||
			name.equals("GFillStyle") ||
			name.equals("GLineStyle") ) 	return;
		else if( name.equals("OBJECT") ) return;
		// Only names that are neither primitive-like nor OBJECT reach this point. A null from the
		// builder becomes a placeholder, so property setting still has a target.
		target = builder.instantiate(name);
		if( target == null ) target = new DUndefRect(_name);
	}
	/**
	 * parse command.<br>
	 */
	public void parse() throws ParseStopException {
		String token = null;
		if( name.equals("Double") ||
			name.equals("Float") ||
			name.equals("Int") ||
			name.equals("Bool") ||
			name.equals("Boolean") ||
			name.equals("GColor") ||
			name.equals("GFillStyle") ||
			name.equals("GLineStyle") ) {
			// The target is the raw token string. For example, Int given the tokens "5 )" sets
			// target to "5" and consumes the closing parenthesis.
			target = scanner.getNextToken(); 
			if( (token = scanner.getNextToken()).equals(")") == false ) {
				throw new ParseStopException("[DClassEntity.parse]" , name + ";" + token);
			}
			return;
		}
		else if( name.equals("OBJECT") ) {
			token = scanner.getNextToken();
			try {
				// The id token must parse as an int, or the NumberFormatException becomes a
				// ParseStopException. The entity then takes the instance's class name.
				target = builder.getInstance(Integer.parseInt(token));
				// change to real classname.
				this.setName(target.getClass().getName());
			}catch( NumberFormatException e ) {
			
				throw new ParseStopException("DClassEntity Parse Error",this.toString()+":"+token+"at OBJECT ID");
			}
			if( (token = scanner.getNextToken()).equals(")") == false ) {
				throw new ParseStopException("[DClassEntity.parse]" , name + ";" + token);
			}
		}	
		
		else {
			// instantiate by parser
			if(	this.getTarget() instanceof Parsable) {
				((Parsable) this.getTarget()).setStackEntity(this);
				((Parsable) this.getTarget()).parse(scanner,builder);
			}
			else {
				// An optional bare token before the first property is stored as systemId. For
				// example, in "(Rect r1 (x 5))" the caller has already read Rect, so r1 becomes
				// the systemId.
				if( (token = scanner.getNextToken()).equals("(") == false ) {
					//systemId parse
					builder.setPropertyAsText(target,"systemId",token);
					token = scanner.getNextToken();
				}
				DPropertyEntity entity = null;
				// Each pass expects a "(name value)" block until the class block's closing
				// parenthesis. One DPropertyEntity is reused through init rather than recreated.
				while( token.equals(")") == false ) {
					if( token.equals("(") == false ) {
						throw new ParseStopException("DClassEntity",this.toString() + ":" + token ); 
					}
					token = scanner.getNextToken();
					
					if( entity == null ) entity = new DPropertyEntity(this,token,scanner,builder);
					else entity.init(this,token,scanner,builder); 
					entity.parse();
					token = scanner.getNextToken();
				}
			}
			// Runs for both the Parsable path and the property loop, but not for primitive-like or
			// OBJECT blocks.
			builder.notifyParseFinished(this.getTarget());
		}	
	}
	public String toString() {
		if( target instanceof DComponent ) {
			DComponent component = (DComponent) target;
			// Describes the object as its class plus its systemId, which parse error messages use.
			return component.getClass().toString() + "(" + component.getSystemId() + ")";
		}
		else {
		 	return (target == null) ? name : target.getClass().toString();
		}	
	}
	

}

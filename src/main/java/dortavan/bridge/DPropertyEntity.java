/*
 * Parses one property block, first mapping its name through the parent target's DSymbol property
 * table, and then sets the parsed value on the parent's target through the Builder. A bare token
 * becomes a text property. A nested block is parsed by kind: kids collects child components,
 * variables parses child class blocks without storing them here, points reads a PATH or SEGMENTS
 * list, and any other name reads one nested object. For list and object values, the builder's
 * browser is given the class names of what was parsed when the builder is a DSheetBuilder or
 * DSymbolBuilder.
 */
package dortavan.bridge;

import dortavan.beans.DComponent;
import dortavan.beans.DSymbol;
import dortavan.graphics.DSPoint;
import dortavan.graphics.DSegment;
import dortavan.util.DMsg;

import java.util.Hashtable;
import java.util.Vector;

public class DPropertyEntity extends DStackEntity {
	protected Builder builder;
	public DPropertyEntity(DStackEntity _parent,String _name,DortavanScanner _scanner,Builder _builder) {
		super(_parent,getCanonicalNameFromTable(_parent.getTarget(),_name),_scanner);
		this.builder = _builder;
	}
	public void init(DStackEntity _parent,String _name,DortavanScanner _scanner,Builder _builder) {
		// Resets a reused entity for the next property, mapping the name against the new parent's
		// target.
		this.name = getCanonicalNameFromTable(_parent.getTarget(),_name);
		this.parent = _parent;
		this.scanner = _scanner;
		this.builder = _builder;
	}
	private void assertTermination(String token) throws ParseStopException {
		if( token.equals(")") == false ) {
			DMsg.warn(true,"[DPropertyEntity.parse stop to parse [" + name + ":" + token + "]"); 
			throw new ParseStopException("DPropertyEntity(" + name + ")",parent.toString()+ ":" + token);
		}
	}

	private boolean denyTermination(String token) {
		if( token.equals(")") == false ) {
			return true;
		}
		else return false;
	}
	/**
	 * Skips a block by recursing into each nested "(", so inner closing parentheses do not end the
	 * outer block early.
	 */
	private void breakBlock(String token) {
		while( token.equals(")") == false ) {
			if( token.equals("(") ) {
				breakBlock(scanner.getNextToken());
			}
			token = scanner.getNextToken();
		}
	}
	public void parse() throws ParseStopException {
		String token  = scanner.getNextToken();
		// An immediate ")" marks an empty property, such as "(color)", and returns without setting
		// anything.
		if(denyTermination(token) == false ) return;
		if( token.equals("(") ) {
			if( this.name.equals("kids") )  {
				Vector v = new Vector();
				// Each child arrives as "(ClassName ...)", and the loop goes on while the token
				// after a child is another "(".
				while( token.equals("(") ) {
					DClassEntity entity = new DClassEntity(this,scanner.getNextToken(),scanner,builder);
					entity.parse();
					// Children whose entity name is still OBJECT after parsing are left out of the
					// list.
					if( entity.name.equals("OBJECT") == false ) {
						v.addElement(entity.getTarget());	
					}				
					token = scanner.getNextToken();
				}
				DComponent[] components = new DComponent[v.size()];
				String[]     kidnames = new String[v.size()];
				for( int i = 0; i < components.length; i++ ) {
					// The cast needs every kept child target to be a DComponent.
					components[i] = (DComponent) v.elementAt(i);
					kidnames[i]   = components[i].getClass().getName();
				}
				
				if( builder instanceof DSheetBuilder )
					((DSheetBuilder) builder).getBrowser().setKidNames(kidnames);
				else if( builder instanceof DSymbolBuilder) 
					((DSymbolBuilder) builder).getBrowser().setKidNames(kidnames);
					
				builder.setPropertyAsObject(parent.getTarget(),name,components);
				// The token that ended the loop must be this property's own ")".
				assertTermination(token);
			}
			else if( name.equals("variables") ) {
				while( token.equals("(") ) {
					// Each variable is parsed with this entity as its parent, and nothing is set
					// on the parent's target here.
					DClassEntity entity = new DClassEntity(this,scanner.getNextToken(),scanner,builder);
					entity.parse();
					token = scanner.getNextToken();
				}
				assertTermination(token);
			}
			else if( name.equals("points") ) {
					// The first token is the list type. For example, in "(points (PATH (1 2 0) (3
					// 4 1)))" stype is PATH, and token becomes the "(" of the first point.
					String stype = scanner.getNextToken();
					token = scanner.getNextToken();
					
					Vector v = new Vector();
					if( stype.equals("PATH") ) {
						while( token.equals("(") ) {
							// The point's first coordinate is passed as the entity name, and
							// DPointEntity reads the rest.
							DPointEntity entity = new DPointEntity(this,scanner.getNextToken(),scanner);
							entity.parse();
							v.addElement(entity.getTarget());
							token = scanner.getNextToken();
						}
						DSPoint[] points = new DSPoint[v.size()]; 
						for( int i = 0; i < points.length; i++ ) {
							points[i] = (DSPoint) v.elementAt(i);
						}
						String []kidnames = new String[1];
						kidnames[0] = points[0].getClass().getName();
						if( builder instanceof DSheetBuilder )
							((DSheetBuilder) builder).getBrowser().setKidNames(kidnames);
						else if( builder instanceof DSymbolBuilder) 
							((DSymbolBuilder) builder).getBrowser().setKidNames(kidnames);
						builder.setPropertyAsObject(parent.getTarget(),name,points);
					}
					else if( stype.equals("SEGMENTS") ) {
						while( token.equals("(") ) {
							DSegmentEntity entity = new DSegmentEntity(this,scanner.getNextToken(),scanner);
							entity.parse();
							v.addElement(entity.getTarget());
							token = scanner.getNextToken();
						}
						DSegment[] segments= new DSegment[v.size()];
						for( int i = 0; i < segments.length; i++ ) {
							segments[i] = (DSegment) v.elementAt(i);
						}
						String []kidnames = new String[1];
						kidnames[0] = segments[0].getClass().getName();
						if( builder instanceof DSheetBuilder )
							((DSheetBuilder) builder).getBrowser().setKidNames(kidnames);
						else if( builder instanceof DSymbolBuilder) 
							((DSymbolBuilder) builder).getBrowser().setKidNames(kidnames);
						builder.setPropertyAsObject(parent.getTarget(),name,segments);
					}
					// The loop stopped at the list's own ")", so one more token must close the
					// property.
					assertTermination(scanner.getNextToken());
			}	
			else {
					// Any other property holds a single nested object, read as a class block.
					DClassEntity entity = new DClassEntity(this,scanner.getNextToken(),scanner,builder);
					entity.parse();
					String []kidnames = new String[1];
					kidnames[0] = entity.getTarget().getClass().getName();
					if( builder instanceof DSheetBuilder )
						((DSheetBuilder) builder).getBrowser().setKidNames(kidnames);
					else if( builder instanceof DSymbolBuilder) 
						((DSymbolBuilder) builder).getBrowser().setKidNames(kidnames);
					builder.setPropertyAsObject(parent.getTarget(),name,entity.getTarget());
					assertTermination(scanner.getNextToken());
			}
		}
		else {
			// A bare token is the whole value, as in "(x 5)", and the next token must close the
			// block.
			setPropertyAsText(parent.getTarget(),name,token);
			assertTermination(scanner.getNextToken());
		}
	}

	protected void setPropertyAsText(Object target, String name,String value) {
			builder.setPropertyAsText(target,name,value);
	}
	/**
	 * Returns the table's mapping when the target is a DSymbol whose table has the name, and
	 * otherwise returns the name unchanged.
	 */
	protected static String getCanonicalNameFromTable(Object target, String name) {
		if( target instanceof DSymbol) {
			Hashtable table = ((DSymbol) target).getPropertyTable();
			if( table == null ) return name;
			String result = null;
			if( (result =  (String) table.get(name)) != null ) {
				return result;
			}
			else {
				return name;
			}	
		}
		else {
			return name;
		}							
	}
}

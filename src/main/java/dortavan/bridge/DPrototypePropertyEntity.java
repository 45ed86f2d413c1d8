package dortavan.bridge;

/**
 * Entity of a DPrototype property, read after the prototype has replayed its tokens.
 * The (properties ...) block was already processed by DPrototype and is skipped.
 */
public class DPrototypePropertyEntity extends DPropertyEntity {
	public DPrototypePropertyEntity(DStackEntity _parent,String _name,DortavanScanner _scanner,Builder _builder) {
		super(_parent,_name,_scanner,_builder);
	}
	public void parse() throws ParseStopException {
		if( name.equals("properties") == false ) {
			super.parse();
			return;
		}
		int depth = 1;
		while( depth > 0 ) {
			String token = scanner.getNextToken();
			if( token.equals("(") ) depth++;
			else if( token.equals(")") ) depth--;
		}
	}
}

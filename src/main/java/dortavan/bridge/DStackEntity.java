package dortavan.bridge;

/**
 * Base of the entity tree built while parsing a GHA file.
 * Each entity reads its part of the input through the scanner and
 * keeps the object it made as its target.
 */
public abstract class DStackEntity {
	protected String name;
	protected DortavanScanner scanner;
	protected DStackEntity parent;
	protected Object target;

	protected DStackEntity() {
	}
	public DStackEntity(DStackEntity _parent,String _name,DortavanScanner _scanner) {
		this.parent = _parent;
		this.name = _name;
		this.scanner = _scanner;
	}
	/**
	 * parse own part of the input.<br>
	 */
	public abstract void parse() throws ParseStopException;

	public Object getTarget() {
		return target;
	}
	public void setName(String _name) {
		this.name = _name;
	}
}

package de.obvara.tools.table;

/**
 * Computes the value of a (view) column from a record; its content (a text) tells how.
 */
public abstract class TableColumnFunction {

	/**
	 * Free text whose meaning depends on the subclass: the constant of a literal function, the
	 * path of a resolver.
	 */
	private String content;

	protected TableColumnFunction() {
		super();
	}

	/**
	 * The value of the column for <code>record</code>.
	 */
	public abstract Object apply(ITableRecord record);

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

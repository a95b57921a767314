package de.obvara.uidl.model;

/**
 * The layout constraints of a UIDL container: container, column and row constraints (in the
 * MigLayout syntax used by the renderers).
 */
public class UIDLLayout {

	/**
	 * Each field stays null when its attribute is absent from the layout element.
	 */
	private String columns;

	private String container;

	private String rows;

	public UIDLLayout() {
		super();
	}

	public String getColumns() {
		return columns;
	}

	public String getContainer() {
		return container;
	}

	public String getRows() {
		return rows;
	}

	public void setColumns(String columns) {
		this.columns = columns;
	}

	public void setContainer(String container) {
		this.container = container;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

}

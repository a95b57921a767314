package de.obvara.document.undo;

/**
 * Base of the undo actions: the object the change was made on and the label of the change.
 */
public abstract class UndoAction implements IUndoAction {

	/**
	 * Fixed at construction. The label may be set later and stays null until then; UndoManager
	 * shows a null label as an empty name.
	 */
	private final Object source;

	private String label;

	protected UndoAction(Object source) {
		super();
		this.source = source;
	}

	@Override
	public String getLabel() {
		return label;
	}

	/**
	 * @return The object the change was made on.
	 */
	public Object getSource() {
		return source;
	}

	public void setLabel(String label) {
		this.label = label;
	}

}

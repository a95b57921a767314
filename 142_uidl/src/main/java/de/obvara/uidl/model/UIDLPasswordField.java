package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A single line input whose characters are hidden.
 */
public class UIDLPasswordField extends UIDLComponent {

	/**
	 * Holds the entered characters, bound like the text of a text field.
	 */
	private UIDLModel text;

	public UIDLPasswordField() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromPasswordField(this);
	}

	public UIDLModel getText() {
		return text;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}

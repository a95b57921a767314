package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A single line text input.
 */
public class UIDLTextField extends UIDLComponent {

	private UIDLModel text;

	public UIDLTextField() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromTextField(this);
	}

	public UIDLModel getText() {
		return text;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}

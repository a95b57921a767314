package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A text label.
 */
public class UIDLLabel extends UIDLComponent {

	/**
	 * Displayed text, from the text attribute.
	 */
	private UIDLModel text;

	public UIDLLabel() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromLabel(this);
	}

	public UIDLModel getText() {
		return text;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}

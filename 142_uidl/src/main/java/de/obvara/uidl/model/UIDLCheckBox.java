package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A check box with a label text and a boolean selection model.
 */
public class UIDLCheckBox extends UIDLComponent {

	/**
	 * The check state. A bean model binds it to a property of the scope object.
	 */
	private UIDLModel selected;

	/**
	 * Label text shown next to the box.
	 */
	private UIDLModel text;

	public UIDLCheckBox() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromCheckBox(this);
	}

	public UIDLModel getSelected() {
		return selected;
	}

	public UIDLModel getText() {
		return text;
	}

	public void setSelected(UIDLModel selected) {
		this.selected = selected;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

}

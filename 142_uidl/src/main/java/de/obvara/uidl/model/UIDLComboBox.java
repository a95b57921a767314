package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A drop down selection: the domain model gives the list of choices, the selected item model the
 * current choice.
 */
public class UIDLComboBox extends UIDLComponent {

	/**
	 * Model whose value supplies the list of choices.
	 */
	private UIDLModel domain;

	/**
	 * Model read and written for the current choice.
	 */
	private UIDLModel selectedItem;

	public UIDLComboBox() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromComboBox(this);
	}

	public UIDLModel getDomain() {
		return domain;
	}

	public UIDLModel getSelectedItem() {
		return selectedItem;
	}

	public void setDomain(UIDLModel domain) {
		this.domain = domain;
	}

	public void setSelectedItem(UIDLModel selectedItem) {
		this.selectedItem = selectedItem;
	}

}

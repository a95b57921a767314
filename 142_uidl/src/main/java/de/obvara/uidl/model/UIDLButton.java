package de.obvara.uidl.model;

import de.obvara.uidl.visitor.IUIDLVisitor;

/**
 * A push button with a text, an optional tool tip and an optional model performed on selection.
 */
public class UIDLButton extends UIDLComponent {

	/**
	 * Null when the element has no onSelection attribute.
	 */
	private UIDLModel onSelection;

	/**
	 * Constant or bean model, from the text attribute.
	 */
	private UIDLModel text;

	/**
	 * Null when the element has no tooltip attribute.
	 */
	private UIDLModel tooltip;

	public UIDLButton() {
		super();
	}

	@Override
	public Object accept(IUIDLVisitor visitor) {
		return visitor.visitFromButton(this);
	}

	public UIDLModel getOnSelection() {
		return onSelection;
	}

	public UIDLModel getText() {
		return text;
	}

	public UIDLModel getTooltip() {
		return tooltip;
	}

	public void setOnSelection(UIDLModel onSelection) {
		this.onSelection = onSelection;
	}

	public void setText(UIDLModel text) {
		this.text = text;
	}

	public void setTooltip(UIDLModel tooltip) {
		this.tooltip = tooltip;
	}

}

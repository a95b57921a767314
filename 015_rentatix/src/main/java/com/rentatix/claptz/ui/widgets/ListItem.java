package com.rentatix.claptz.ui.widgets;

/**
 * An entry of a list of choices: the value stored and the label shown.
 */
public class ListItem implements IItem {

	private String label;

	private String value;

	public ListItem() {
		super();
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public String getValue() {
		return value;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		// Shown as the label, so a list that prints its items shows null until setLabel is called.
		return label;
	}
}

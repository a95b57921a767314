package de.obvara.uidl.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A UIDL node holding child components, with an optional layout and an optional value model whose
 * value becomes the scope object of the children.
 */
public abstract class UIDLContainer extends UIDLComponent {

	/**
	 * Kept in the order children were added, which visitors follow.
	 */
	private final List<UIDLComponent> children = new ArrayList<UIDLComponent>();

	private UIDLLayout layout;

	private UIDLModel value;

	public UIDLContainer() {
		super();
	}

	/**
	 * Only sets the new back link. Remove the child from any earlier container first.
	 */
	public void addChild(UIDLComponent child) {
		children.add(child);
		child.setParent(this);
	}

	public List<UIDLComponent> getChildren() {
		// Read-only view, so parent links can only change through addChild and removeChild.
		return Collections.unmodifiableList(children);
	}

	public UIDLLayout getLayout() {
		return layout;
	}

	public UIDLModel getValue() {
		return value;
	}

	public void removeChild(UIDLComponent child) {
		// The parent is cleared only if the child was actually held here.
		if (children.remove(child)) {
			child.setParent(null);
		}
	}

	public void setLayout(UIDLLayout layout) {
		this.layout = layout;
	}

	public void setValue(UIDLModel value) {
		this.value = value;
	}

}

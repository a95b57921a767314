package de.obvara.tools.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A user interface part that holds other parts (those created with it as parent); they are
 * disposed with it.
 * 
 * @param <M>
 *            the type of the model
 * @param <C>
 *            the type of the parent container
 * @param <T>
 *            the type of the component
 */
public abstract class UIContainer<M, C, T> extends UIComponent<M, C, T> {

	/**
	 * Children register from their constructors, possibly on other threads, so the list is guarded
	 * by its own lock.
	 */
	private final List<IUIComponent<?, ?, ?>> children = new ArrayList<>();

	protected UIContainer(IUIComponent<?, ?, ?> parent) {
		super(parent);
	}

	void addChild(IUIComponent<?, ?, ?> child) {
		synchronized (children) {
			children.add(child);
		}
	}

	@Override
	protected void basicDispose() {
		List<IUIComponent<?, ?, ?>> current;
		synchronized (children) {
			// The copy lets children be disposed without holding the lock and without concurrent
			// modification.
			current = new ArrayList<>(children);
		}
		for (IUIComponent<?, ?, ?> child : current) {
			// Children never given a component are skipped; disposed children stay in the list.
			if (child.getComponent() != null) {
				child.dispose();
			}
		}
		// The own component is released only after all children.
		super.basicDispose();
	}

	/**
	 * The parts created with this one as parent.
	 */
	public List<IUIComponent<?, ?, ?>> getChildren() {
		synchronized (children) {
			return new ArrayList<>(children);
		}
	}
}

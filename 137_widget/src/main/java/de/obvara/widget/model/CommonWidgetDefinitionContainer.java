/*
 * Holds an optional list of child widget definitions. A null list marks an item (a leaf), and a
 * non-null list, even an empty one, marks a composite. Path lookup splits on '/' and, at each
 * level, finds the first child the subclass's matchesChild accepts, then passes the rest of the
 * path on to that child. Adding and single-id lookup synchronize on the instance.
 */
package de.obvara.widget.model;

import de.obvara.tools.lang.ICopyDeep;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An abstract container implementation to enhance the widget definition
 * hierarchy.
 * 
 */
public abstract class CommonWidgetDefinitionContainer implements IWidgetDefinitionContainer, ICopyDeep {

	/**
	 * Null until the first child is added or setComposite(true) is called; this null state is what
	 * isItem and isComposite test.
	 */
	private List<IWidgetDefinition> children;

	@Override
	public void addWidgetDefinition(IWidgetDefinition child) {
		basicAddWidgetDefinition(child);
	}

	protected synchronized void basicAddWidgetDefinition(IWidgetDefinition child) {
		if (children == null) {
			setChildren(new ArrayList<>());
		}
		children.add(child);

	}

	protected synchronized IWidgetDefinition basicGetWidgetDefinition(String childId) {
		if (children == null) {
			return null;
		}
		for (Iterator<IWidgetDefinition> it = children.iterator(); it.hasNext();) {
			IWidgetDefinition child = it.next();
			// The first matching child wins, so a later child with the same id is never found.
			if (matchesChild(child, childId)) {
				return child;
			}
		}
		return null;
	}

	protected void copyDeep(CommonWidgetDefinitionContainer result) {
		if (children != null) {
			// Each child must implement ICopyDeep or the cast fails. Copies go through
			// result.addWidgetDefinition, so any subclass override runs.
			children.stream()//
					.map(child -> (IWidgetDefinition) ((ICopyDeep) child).copyDeep())//
					.forEach(copy -> result.addWidgetDefinition(copy));
		}
	}

	public List<IWidgetDefinition> getChildren() {
		return children;
	}

	/**
	 * Look up a nested definition by a '/' separated path of child ids.
	 * 
	 * @param path
	 * @return The found {@link IWidgetDefinition} or null.
	 */
	@Override
	public IWidgetDefinition getWidgetDefinition(String path) {
		// For "a/b" pos is 1, so "a" is looked up here and "b" is resolved by that child. "/a"
		// drops the leading slash and retries.
		int pos = path.indexOf('/');
		if (pos > 0) {
			IWidgetDefinition childDefinition = basicGetWidgetDefinition(path.substring(0, pos));
			if (childDefinition != null) {
				return childDefinition.getWidgetDefinition(path.substring(pos + 1));
			}
		} else if (pos == 0) {
			return getWidgetDefinition(path.substring(1));
		} else {
			return basicGetWidgetDefinition(path);
		}
		return null;
	}

	@Override
	public List<IWidgetDefinition> getWidgetDefinitions() {
		if (children == null) {
			return Collections.emptyList();
		}
		// A copy of the list, so callers cannot change the children through it, unlike
		// getChildren.
		return new ArrayList<>(children);
	}

	public boolean isComposite() {
		return children != null;
	}

	public boolean isEmpty() {
		if (isItem()) {
			return false;
		}
		// A composite with no children, or with only empty children, counts as empty.
		for (Iterator<IWidgetDefinition> it = children.iterator(); it.hasNext();) {
			IWidgetDefinition child = it.next();
			if (!child.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public boolean isItem() {
		return children == null;
	}

	/**
	 * Check the match of <i>childId</i> with <i>child</i>.
	 * 
	 * @param child
	 * @param childId
	 * 
	 * @return true if a match, else false.
	 */
	protected abstract boolean matchesChild(IWidgetDefinition child, String childId);

	@Override
	public void removeWidgetDefinition(IWidgetDefinition child) {
		synchronized (this) {
			if (children == null) {
				return;
			}
			children.remove(child);
		}
	}

	public void setChildren(List<IWidgetDefinition> children) {
		this.children = children;
	}

	public void setComposite(boolean composite) {
		// Passing false never clears existing children.
		if (composite && (children == null)) {
			setChildren(new ArrayList<>());
		}
	}

}

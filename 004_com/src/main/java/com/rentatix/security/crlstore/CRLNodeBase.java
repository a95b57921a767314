/*
 * Base tree node holding a parent link, a name and an ordered child list. Every child access goes
 * through basicGetChildren, so a subclass that overrides it changes what lookup, counting, sorting
 * and disposal see. addChild and removeChild keep the parent link in step with the list. Labels,
 * tips and descriptions default to the name.
 */
package com.rentatix.security.crlstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class CRLNodeBase implements ICRLNode {

	private ICRLNode parent;

	private List children;

	private String name;

	protected CRLNodeBase() {
		super();
		children = new ArrayList();
	}

	public void addChild(ICRLNode childNode) {
		basicGetChildren().add(childNode);
		childNode.setParent(this);
	}

	public void addChildren(List childNodes) {
		for (Iterator it = childNodes.iterator(); it.hasNext();) {
			addChild((ICRLNode) it.next());
		}
	}

	public void removeChild(ICRLNode childNode) {
		childNode.setParent(null);
		basicGetChildren().remove(childNode);
	}

	public void removeChildren(List childNodes) {
		for (Iterator it = childNodes.iterator(); it.hasNext();) {
			removeChild((ICRLNode) it.next());
		}
	}

	protected List basicGetChildren() {
		return children;
	}

	public List getChildren() {
		return getChildren(false);
	}

	public List getChildren(boolean sorted) {
		// Returns a copy, so callers can change or sort it without touching the node's own list.
		ArrayList result = new ArrayList(basicGetChildren());

		if (sorted) {
			Collections.sort(result, new Comparator() {
				public int compare(Object o1, Object o2) {
					ICRLNode node1 = (ICRLNode) o1;
					ICRLNode node2 = (ICRLNode) o2;
					String name1 = node1.getName();
					String name2 = node2.getName();
					// Null names sort as empty strings, before all other names. Lowercasing both
					// names makes the order ignore case.
					if (name1 == null) {
						name1 = "";
					}
					if (name2 == null) {
						name2 = "";
					}
					return name1.toLowerCase().compareTo(name2.toLowerCase());
				}
			});
		}

		return result;
	}

	public ICRLNode getChild(String name) {
		for (Iterator it = basicGetChildren().iterator(); it.hasNext();) {
			ICRLNode child = (ICRLNode) it.next();
			// name must not be null, because calling equals on it would throw.
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	public void setParent(ICRLNode parent) {
		this.parent = parent;
	}

	public ICRLNode getParent() {
		return parent;
	}

	public int size() {
		return basicGetChildren().size();
	}

	public void dispose() {
		// Iterates over a copy, because each child's dispose calls removeChild on this node and
		// shrinks the live list.
		for (Iterator it = new ArrayList(basicGetChildren()).iterator(); it
				.hasNext();) {
			ICRLNode child = (ICRLNode) it.next();
			child.dispose();
		}
		// A node without a parent, such as the root, only disposes its children.
		if (getParent() == null) {
			return;
		}
		getParent().removeChild(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return getName();
	}

	public String getIconName() {
		return null;
	}

	public String getLabel() {
		return getName();
	}

	public String getTip() {
		return getName();
	}

	public IX509CRLNode createCRLNode() {
		return null;
	}

	/**
	 * Appends (1), (2) and so on to the template until contains reports the name as free. For
	 * example, with X and X(1) taken, X(1) is tried next and X(2) is returned.
	 */
	public String createUniqueName(String nameTemplate) {
		String name = nameTemplate;
		int i = 1;
		while (contains(name)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(nameTemplate);
			buffer.append("(");
			buffer.append(i++);
			buffer.append(")");
			name = buffer.toString();
		}
		return name;
	}

	/**
	 * Overridable; CRLContainerNode asks its container instead, and createUniqueName picks that
	 * up.
	 */
	public boolean contains(String name) {
		return getChild(name) != null;
	}

	public boolean isImmutable() {
		return false;
	}

	public boolean mayUpdate() {
		return true;
	}

}

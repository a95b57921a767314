/*
 * Base tree node holding a parent link, a name and an ordered child list. Every child operation
 * reads the list through basicGetChildren, so a subclass can refresh the list before each use.
 * Adding and removing children keep the parent link in step. dispose tears down the subtree from
 * the leaves up. The defaults are: mutable, updatable, no icon and no CRL creation.
 */
package de.obvara.security.crlstore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class CRLNodeBase implements ICRLNode {

	private ICRLNode parent;

	private List children = new ArrayList();

	private String name;

	protected CRLNodeBase() {
		super();
	}

	public void addChild(ICRLNode node) {
		basicGetChildren().add(node);
		node.setParent(this);
	}

	public void addChildren(List children) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ICRLNode child = (ICRLNode) i.next();
			addChild(child);
		}
	}

	public void removeChild(ICRLNode node) {
		// The parent link is cleared even when the node was not in this list.
		node.setParent(null);
		basicGetChildren().remove(node);
	}

	public void removeChildren(List children) {
		for (Iterator i = children.iterator(); i.hasNext();) {
			ICRLNode child = (ICRLNode) i.next();
			removeChild(child);
		}
	}

	protected List basicGetChildren() {
		return children;
	}

	public List getChildren() {
		return getChildren(false);
	}

	public List getChildren(boolean sort) {
		// The copy lets callers sort or edit the result without touching the internal list.
		// Sorting ignores case and treats null names as empty, e.g. "beta", "Alpha", null gives
		// null, "Alpha", "beta".
		List result = new ArrayList(basicGetChildren());
		if (sort) {
			Collections.sort(result, new Comparator() {

				public int compare(Object o1, Object o2) {
					ICRLNode n1 = (ICRLNode) o1;
					ICRLNode n2 = (ICRLNode) o2;
					String name1 = n1.getName();
					String name2 = n2.getName();
					if (name1 == null) {
						name1 = "";
					}
					if (name2 == null) {
						name2 = "";
					}
					name1 = name1.toLowerCase();
					name2 = name2.toLowerCase();
					return name1.compareTo(name2);
				}
			});
		}
		return result;
	}

	public ICRLNode getChild(String name) {
		for (Iterator i = basicGetChildren().iterator(); i.hasNext();) {
			ICRLNode child = (ICRLNode) i.next();
			// The name argument must not be null. The match is exact and case-sensitive, and the
			// first matching child in list order wins.
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	public void setParent(ICRLNode node) {
		this.parent = node;
	}

	public ICRLNode getParent() {
		return parent;
	}

	public int size() {
		return basicGetChildren().size();
	}

	public void dispose() {
		// Iteration runs over a copy because each child's dispose calls removeChild on this node,
		// which changes the live list.
		for (Iterator i = new ArrayList(basicGetChildren()).iterator(); i
				.hasNext();) {
			ICRLNode child = (ICRLNode) i.next();
			child.dispose();
		}
		// A root has no parent, so it stops once its children are disposed.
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
		// default implementation is null
		return null;
	}

	public String getLabel() {
		return getName();
	}

	public String getTip() {
		return getName();
	}

	/* (non-Javadoc)
	 * @see de.obvara.security.crlstore.ICRLNode#createCRLNode()
	 */
	public IX509CRLNode createCRLNode() {
		return null;
	}

	/* (non-Javadoc)
	 * @see de.obvara.security.crlstore.ICRLNode#createUniqueName(java.lang.String)
	 */
	public String createUniqueName(String baseName) {
		// Numbering starts at 1 on every call. Example: base "New" with "New" and "New(1)" taken
		// gives "New(2)". contains is overridable, so subclasses decide what counts as taken.
		String newName = baseName;
		int i = 1;
		while (contains(newName)) {
			newName = baseName + "(" + i + ")";
			i++;
		}
		return newName;
	}

	public boolean contains(String name) {
		return (getChild(name) != null);
	}

	public boolean isImmutable() {
		// the default node may always be modified.
		return false;
	}

	public boolean mayUpdate() {
		// Nodes may always be updated.
		return true;
	}

}

package de.obvara.security.certstore.store.db.model;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;

import java.util.ArrayList;
import java.util.List;

/**
 * A node in the certificate library tree with no other function than storing
 * entries.
 *
 */
@Entity
@DiscriminatorValue("folder")
public class CLFolder extends CLItem {

	/**
	 * Only merges cascade to children; new children must be saved through their own repository
	 * before being added.
	 */
	@OneToMany(mappedBy = "parent", cascade = CascadeType.MERGE)
	@OrderBy("index ASC")
	private List<CLItem> children;

	/**
	 * Appends the item at the end of this folder.
	 */
	public void addChild(CLItem item) {
		addChild(item, -1);
	}

	/**
	 * Add an item to this folder at the designated <code>index</code>
	 *
	 * @param item
	 *            The item to add to this folder.
	 * @param index
	 *            The index to use. If < 0 use append semantics.
	 */
	public void addChild(CLItem item, int index) {
		// Negative index appends and takes the current size as index, e.g. three children give the
		// new item index 3; otherwise later siblings are renumbered.
		item.setParent(this);
		if (index < 0) {
			int newIndex = getChildren().size();
			getChildren().add(item);
			item.setIndex(newIndex);
		} else {
			getChildren().add(index, item);
			adjustChildIndices();
		}
	}

	/**
	 * Renumbers children to 0..n-1 in list order, touching only items whose index differs.
	 */
	protected void adjustChildIndices() {
		int i = 0;
		for (CLItem child : getChildren()) {
			if (child.getIndex() != i) {
				child.setIndex(i);
			}
			i++;
		}
	}

	public List<CLItem> getChildren() {
		if (children == null) {
			children = new ArrayList<>();
		}
		return children;
	}

	/**
	 * A removed item gets index -1 and no parent, and the remaining children are renumbered to
	 * stay contiguous.
	 */
	public void removeChild(CLItem item) {
		getChildren().remove(item);
		item.setParent(null);
		item.setIndex(-1);
		adjustChildIndices();
	}

	public void setChildren(List<CLItem> children) {
		this.children = children;
	}

	/**
	 * The number of children in this folder.
	 *
	 * @return The number of children in this folder.
	 */
	public int size() {
		return getChildren().size();
	}
}

package de.obvara.security.certstore.store.db.model;

import de.obvara.jpa.common.JPAModelTools;
import de.obvara.jpa.common.TrackedPersistentObject;
import de.obvara.tools.attribute.AttributeMap;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Query;
import jakarta.persistence.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A base class for all certificate library entries.
 * <p>
 * Certificate library entries can be {@link CLFolder} instances or items
 * referencing a single {@link Certificate} or {@link KeyRef} value.
 * <p>
 * The items are combined in a parent/children scheme.
 * <p>
 * The general navigation and storage interface to certificate library items is
 * like a tree/folder interface on top level.
 * <p>
 * All elements are stored in a single table.
 *
 */
@Entity
@Table(name = "t_clitem")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "c_type", discriminatorType = DiscriminatorType.STRING)
public abstract class CLItem extends TrackedPersistentObject {

	/**
	 * Counts items whose parent is the given folder; direct children only.
	 */
	public static int countChildren(EntityManager em, CLFolder folder) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("parent", folder);
		return count(em, CLItem.class, parameters);
	}

	public static List<CLItem> selectChildren(EntityManager em, CLFolder folder) {
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("parent", folder);
		String queryString = createDefaultQuery(CLItem.class, parameters);
		// Child order is defined by the stored index column, matching the ordering of CLFolder
		// children.
		queryString = queryString += " ORDER BY x.index ASC";
		return query(em, CLItem.class, queryString, parameters);
	}

	/**
	 * Returns children at or after startIndex in index order, e.g. for renumbering the tail after
	 * an insert.
	 */
	public static List<CLItem> selectChildren(EntityManager em, CLFolder folder, int startIndex) {
		StringBuilder queryString = new StringBuilder();
		queryString.append("SELECT x FROM ");
		queryString.append(JPAModelTools.getEntityAlias(CLItem.class));
		queryString.append(" x");
		queryString.append(" WHERE x.parent = :parent");
		queryString.append(" AND x.index >= :startIndex");
		queryString.append(" ORDER BY x.index ASC");
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("parent", folder);
		parameters.put("startIndex", startIndex);
		Query query = em.createQuery(queryString.toString());
		return query(CLItem.class, query, parameters);
	}

	/**
	 * Position among siblings; kept contiguous from 0 by CLFolder, and -1 once detached.
	 */
	@Column(name = "c_index", nullable = false)
	private int index;

	@JoinColumn(name = "fk_parent")
	@ManyToOne()
	private CLFolder parent;

	@Column(name = "c_name", nullable = false)
	private String name;

	protected CLItem() {

	}

	/**
	 * Transient runtime attributes are never persisted and start empty after each load.
	 */
	private transient AttributeMap attributes = new AttributeMap();

	/**
	 * Internal and temporary attributes can be stored via this mechanism.
	 *
	 * @param key
	 * @return The objects stored via <code>key</code> or <code>null</code> if not
	 *         set.
	 * @see AttributeMap
	 */
	public Object getAttribute(Object key) {
		return attributes.getAttribute(key);
	}

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public CLFolder getParent() {
		return parent;
	}

	/**
	 * Internal and temporary attributes can be stored via this mechanism.
	 *
	 * @param key
	 * @return The objects stored via <code>key</code> or <code>null</code> if not
	 *         set.
	 * @see AttributeMap
	 */
	public Object removeAttribute(Object key) {
		return attributes.removeAttribute(key);
	}

	/**
	 * Internal and temporary attributes can be stored via this mechanism.
	 *
	 * @param key
	 * @return The objects stored via <code>key</code> or <code>null</code> if not
	 *         set.
	 * @see AttributeMap
	 */
	public Object setAttribute(Object key, Object value) {
		return attributes.setAttribute(key, value);
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setName(String name) {
		// Assignment happens only when the tracking hook reports a change, so unchanged names
		// leave the object unmarked.
		if (!willChange("name", this.name, name)) {
			return;
		}
		this.name = name;
	}

	public void setParent(CLFolder folder) {
		this.parent = folder;
	}

	/**
	 * Builds the path by walking up parents, e.g. an item "A" under the root gives "/Certificate
	 * Library Root/A".
	 */
	public String getPath() {
		String path = "/" + getName();
		if (getParent() != null) {
			path = getParent().getPath() + path;
		}
		return path;
	}
}

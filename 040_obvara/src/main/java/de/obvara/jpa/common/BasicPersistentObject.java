package de.obvara.jpa.common;

import de.obvara.tools.event.Event;
import de.obvara.tools.event.EventDispatcher;
import de.obvara.tools.event.EventType;
import de.obvara.tools.event.INotificationListener;
import de.obvara.tools.event.INotificationSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import jakarta.persistence.EntityManager;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.PostLoad;
import jakarta.persistence.PostPersist;
import jakarta.persistence.PostRemove;
import jakarta.persistence.PostUpdate;
import jakarta.persistence.PrePersist;
import jakarta.persistence.PreRemove;
import jakarta.persistence.PreUpdate;
import jakarta.persistence.Query;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base entity holding transient persistent and dirty flags, the JPA lifecycle hooks and event
 * dispatch. A new instance starts dirty and not persistent.
 */
@MappedSuperclass
public abstract class BasicPersistentObject implements IPersistentObject,
		Serializable, IPresentationSupport, INotificationSupport {

	private static final Logger Log = LoggerFactory.getLogger(BasicPersistentObject.class);

	protected static final Map<String, Object> EMPTY_PARAMETERS = Collections
			.emptyMap();

	/**
	 * Execute {@link Query#getResultList()} for clazz and return the result as
	 * a broadly typed list.
	 * 
	 * @param em
	 * @param clazz
	 * @return a List of <T> objects.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> all(EntityManager em, Class<T> clazz) {
		return query(em, clazz, EMPTY_PARAMETERS);
	}

	/**
	 * Return the count of class instances managed by the backing
	 * {@link EntityManager}
	 * 
	 * @param em
	 * @param clazz
	 * @return A int value.
	 */
	public static int count(EntityManager em, Class clazz) {
		return count(em, clazz, EMPTY_PARAMETERS);
	}

	/**
	 * Return the count of class instances with certain values managed by
	 * backing {@link EntityManager}
	 * 
	 * @param em
	 * @param clazz
	 * @param parameters
	 *            On call the map this be the values to select by. On return the
	 *            map keys contains all unmapped values.
	 * @return
	 */
	public static int count(EntityManager em, Class clazz,
			Map<String, Object> parameters) {
		// createDefaultCount removes the null-valued keys from the caller's map, so the map passed
		// in is changed.
		String queryString = createDefaultCount(clazz, parameters);
		return count(em, clazz, queryString, parameters);
	}

	/**
	 * Return the count of class instances with certain values managed by
	 * backing {@link EntityManager}
	 * 
	 * @param em
	 * @param clazz
	 * @param queryString
	 *            a valid JPA query string for a specific count request
	 * @param parameters
	 *            On call the map this be the values to select by. On return the
	 *            map keys contains all unmapped values.
	 * @return
	 */
	public static int count(EntityManager em, Class clazz, String queryString,
			Map<String, Object> parameters) {
		// The count comes back as a Number whose concrete type depends on the provider, so it is
		// narrowed through intValue.
		return ((Number) querySingle(em, clazz, queryString, parameters))
				.intValue();
	}

	/**
	 * Builds "SELECT count(x) FROM Alias x WHERE x.a = :a AND x.b IS NULL". Null values become IS
	 * NULL and are removed from parameters, because they have no bind parameter left. Keys are
	 * used as they are in the query text.
	 */
	protected static String createDefaultCount(Class clazz,
			Map<String, Object> parameters) {
		StringBuilder queryString = new StringBuilder();
		queryString.append("SELECT count(x) FROM ");
		queryString.append(JPAModelTools.getEntityAlias(clazz));
		queryString.append(" x");
		// Keys are collected first and removed after the loop, because removing them during keySet
		// iteration would throw ConcurrentModificationException.
		List<String> remove = new ArrayList<String>();
		if (!parameters.isEmpty()) {
			queryString.append(" WHERE");
			for (Iterator<String> i = parameters.keySet().iterator(); i
					.hasNext();) {
				String paramName = i.next();
				queryString.append(" x.");
				queryString.append(paramName);
				if (parameters.get(paramName) == null) {
					queryString.append(" IS NULL");
					remove.add(paramName);
				} else {
					queryString.append(" = :");
					queryString.append(paramName);
				}
				// AND goes only between terms; an empty map gives no WHERE at all.
				if (i.hasNext()) {
					queryString.append(" AND");
				}
			}
		}
		for (String paramName : remove) {
			parameters.remove(paramName);
		}
		return queryString.toString();
	}

	/**
	 * Same as createDefaultCount but selects the entities, for example {name=a, parent=null} gives
	 * "WHERE x.name = :name AND x.parent IS NULL" and leaves {name=a}.
	 */
	protected static String createDefaultQuery(Class clazz,
			Map<String, Object> parameters) {
		StringBuilder queryString = new StringBuilder();
		queryString.append("SELECT x FROM ");
		queryString.append(JPAModelTools.getEntityAlias(clazz));
		queryString.append(" x");
		List<String> remove = new ArrayList<String>();
		if (!parameters.isEmpty()) {
			queryString.append(" WHERE");
			for (Iterator<String> i = parameters.keySet().iterator(); i
					.hasNext();) {
				String paramName = i.next();
				queryString.append(" x.");
				queryString.append(paramName);
				if (parameters.get(paramName) == null) {
					queryString.append(" IS NULL");
					remove.add(paramName);
				} else {
					queryString.append(" = :");
					queryString.append(paramName);
				}
				if (i.hasNext()) {
					queryString.append(" AND");
				}
			}
		}
		for (String paramName : remove) {
			parameters.remove(paramName);
		}
		return queryString.toString();
	}

	/**
	 * Return a single entity identified by classes entity alias and primary
	 * key.
	 * 
	 * @param clazz
	 *            Class object used for id derivation.
	 * @param id
	 *            The id of requested entity.
	 * @return A (possibly proxy)
	 *         {@link de.obvara.jpa.common.IPersistentObject}.
	 */
	public static <T> T lookup(EntityManager em, Class<T> clazz, Object id) {
		return em.find(clazz, id);
	}

	public static <T> List<T> query(Class<T> clazz, Query query,
			Map<String, Object> parameters) {
		// Every remaining key must be a named parameter in the query, otherwise the provider
		// rejects it.
		for (Map.Entry<String, Object> parameter : parameters.entrySet()) {
			query.setParameter(parameter.getKey(), parameter.getValue());
		}
		return query.getResultList();
	}

	/**
	 * Do a equality select using a map of fieldname-value pairs.
	 * <p>
	 * 
	 * @param em
	 * @param clazz
	 * @param parameters
	 *            On call the map this be the values to select by. On return the
	 *            map keys contains all unmapped values.
	 * @return A list of matching objects.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> query(EntityManager em, Class<T> clazz,
			Map<String, Object> parameters) {
		// Copying the map means the null-key removal done by createDefaultQuery does not reach the
		// caller's map.
		parameters = new HashMap<String, Object>(parameters);
		String queryString = createDefaultQuery(clazz, parameters);
		return query(em, clazz, queryString, parameters);
	}

	/**
	 * Do a select using a map of fieldname-value pairs and a query string.
	 * <p>
	 * 
	 * @param em
	 * @param clazz
	 * @param query
	 *            The query to be used.
	 * @param parameters
	 *            On call the map this be the values to select by. On return the
	 *            map keys contains all unmapped values.
	 * @return A list of matching objects.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> query(EntityManager em, Class<T> clazz,
			String query, Map<String, Object> parameters) {
		Query queryObject = em.createQuery(query);
		return query(clazz, queryObject, parameters);
	}

	/**
	 * Do a select using a map of fieldname-value pairs. If more than one
	 * objects matches, only the first is returned
	 * <p>
	 * 
	 * @param em
	 * @param clazz
	 * @param parameters
	 * @return T or null
	 */
	public static <T> T querySingle(EntityManager em, Class<T> clazz,
			Map<String, Object> parameters) {
		List<T> result = query(em, clazz, parameters);
		// The query is not ordered, so which row counts as "first" depends on the database.
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	/**
	 * Do a select using a map of fieldname-value pairs. If more than one
	 * objects matches, only the first is returned
	 * <p>
	 * 
	 * @param em
	 * @param clazz
	 * @param query
	 * @param parameters
	 * @return T or null
	 */
	public static <T> T querySingle(EntityManager em, Class<T> clazz,
			String query, Map<String, Object> parameters) {
		List<T> result = query(em, clazz, query, parameters);
		if (result.size() > 0) {
			return result.get(0);
		}
		return null;
	}

	private transient boolean persistent = false;

	/**
	 * True until a lifecycle hook confirms the state matches storage.
	 */
	private transient boolean dirty = true;

	/**
	 * Helper class for event notification support.
	 */
	private transient EventDispatcher dispatcher = new EventDispatcher(this);

	protected BasicPersistentObject() {
	}

	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {
		in.defaultReadObject();
		dispatcher = new EventDispatcher(this);
	}

	public void addNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.addNotificationListener(type, listener);
	}

	/**
	 * Default implementation of {@link #getLabel()}.
	 * <p>
	 * This implementation is the default "to be safe" implementation just using
	 * {@link #toString()} of receiver. Subclasses may override.
	 * 
	 * @return The instance label
	 */
	protected String basicGetLabel() {
		return this.toString();
	}

	/**
	 * Default implementation of {@link #checkUndeclaredAssociations()}.
	 * <p>
	 * This implementation is a noop. Subclasses with undeclared associations
	 * must override both {@link #checkUndeclaredAssociations()} and
	 * {@link #hasUndeclaredAssociations()}.
	 */
	public void checkUndeclaredAssociations() {
	}

	/**
	 * Defaults to {@link #getTip()}.
	 * 
	 * @see de.obvara.tools.presentation.IPresentationSupport#getDescription()
	 */
	public String getDescription() {
		return getTip();
	}

	/**
	 * This implementation has no specific icon.
	 * 
	 * @see de.obvara.tools.presentation.IPresentationSupport#getIconName()
	 */
	public String getIconName() {
		return null;
	}

	/**
	 * This implementation just uses the primary key as the label.
	 * 
	 * @see de.obvara.tools.presentation.IPresentationSupport#getLabel()
	 */
	public String getLabel() {
		return String.valueOf(getPrimaryKey());
	}

	/**
	 * The primary key of the object.
	 * <p>
	 * Must be unique for the class. Null for a transient object instance.
	 * 
	 * @return The primary key for the instance
	 */
	abstract public Object getPrimaryKey();

	/**
	 * Defaults to {@link #getLabel()}.
	 * 
	 * @see de.obvara.tools.presentation.IPresentationSupport#getTip()
	 */
	public String getTip() {
		return getLabel();
	}

	/**
	 * Default implementation of {@link #hasUndeclaredAssociations()}.
	 * <p>
	 * This implementation is false. Subclasses with undeclared associations
	 * must override both {@link #checkUndeclaredAssociations()} and
	 * {@link #hasUndeclaredAssociations()}.
	 * 
	 * @return The state of the instance
	 */
	public boolean hasUndeclaredAssociations() {
		return false;
	}

	@PostPersist
	public void hookAfterInsert() {
		Log.debug("inserted " + this.getClass().getName() + ":"
				+ basicGetLabel());
		// Marks the instance as stored and in step with storage before listeners are told.
		persistent = true;
		dirty = false;
		triggerEvent(new AfterInsertEvent(this));
	}

	@PostLoad
	public void hookAfterLoad() {
		Log.debug("loaded " + this.getClass().getName() + ":" + basicGetLabel());
		// isLoaded is false in this class, so only subclasses that report loaded, such as IdObject
		// with an id, are marked persistent here.
		if (isLoaded()) {
			persistent = true;
			dirty = false;
		}
		triggerEvent(new AfterLoadEvent(this));
	}

	@PostRemove
	public void hookAfterRemove() {
		Log.debug("removed " + this.getClass().getName() + ":"
				+ basicGetLabel());
		// After removal the instance counts as neither stored nor changed.
		persistent = false;
		dirty = false;
		triggerEvent(new AfterRemoveEvent(this));
	}

	@PostUpdate
	public void hookAfterUpdate() {
		Log.debug("updated " + this.getClass().getName() + ":"
				+ basicGetLabel());
		persistent = true;
		dirty = false;
		triggerEvent(new AfterUpdateEvent(this));
	}

	/**
	 * Called before the instance is inserted. Refuses an instance that is
	 * already loaded and notifies the registered listeners.
	 */
	@PrePersist
	public void hookBeforeInsert() {
		// A loaded instance, for IdObject one that already has an id, cannot be inserted again.
		if (isLoaded()) {
			throw new IllegalStateException("re-insert persistent object");
		}
		triggerEvent(new BeforeInsertEvent(this));
	}

	@PreRemove
	public void hookBeforeRemove() {
		triggerEvent(new BeforeRemoveEvent(this));
	}

	@PreUpdate
	public void hookBeforeUpdate() {
		triggerEvent(new BeforeUpdateEvent(this));
	}

	/**
	 * True if this instance has changed since its load from persistent storage.
	 * 
	 * @return True if this instance has changed since its load from persistent
	 *         storage
	 */
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Subclasses override this; it controls both the re-insert check and the load flags.
	 */
	protected boolean isLoaded() {
		return false;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void markDirty() {
		dirty = true;
	}

	/**
	 * Remove listener from the list of registered listeners.
	 * 
	 * @param type
	 * @param listener
	 */
	public void removeNotificationListener(EventType type,
			INotificationListener listener) {
		dispatcher.removeNotificationListener(type, listener);
	}

	/**
	 * The instance reset its dirty flag. This method only should be invoked
	 * after a successful load from persistent storage.
	 */
	public void resetDirty() {
		dirty = false;
	}

	/**
	 * Send event to all registered listeners.
	 * 
	 * @param event
	 */
	public void triggerEvent(Event event) {
		dispatcher.triggerEvent(event);
	}

	/**
	 * A call back method for subclasses to copy abstract superclass state in
	 * copy implementations.
	 * 
	 * @param copy
	 */
	protected void updateCopy(BasicPersistentObject copy) {
		// Only the two flags are copied; the dispatcher and its listeners stay with the original.
		copy.dirty = this.dirty;
		copy.persistent = this.persistent;
	}

	/**
	 * Called by setter methods to signal an attribute will change. This gives
	 * also a chance to manage dirty flag automatically.
	 * 
	 * @param attribute
	 *            The name of the attribute being changed
	 * @param oldValue
	 *            Will be provided automatically when using custom meta data
	 * @param newValue
	 *            Will be provided automatically when using custom meta data
	 * @return true if attribute is allowed to change, false otherwise
	 */
	protected boolean willChange(String attribute, Object oldValue,
			Object newValue) {
		// Every call marks the instance dirty, even if the value does not change.
		markDirty();
		return true;
	}

}

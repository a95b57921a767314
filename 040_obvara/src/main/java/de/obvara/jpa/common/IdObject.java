package de.obvara.jpa.common;

import jakarta.persistence.Column;
import jakarta.persistence.EntityManager;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Query;

import java.io.ObjectStreamException;
import java.util.List;

/**
 * Entity base with a generated integer key in column c_id. A null id means not yet inserted.
 */
@MappedSuperclass
public class IdObject extends BasicPersistentObject {

	public static <T extends IdObject> T selectById(EntityManager manager,
			Class<T> clazz, int id) {
		return (T) selectById(manager, JPAModelTools.getEntityAlias(clazz), id);
	}

	public static IdObject selectById(EntityManager manager, String alias,
			int id) {
		// The alias goes into the query text as it is, so it must be an entity name, normally
		// taken from JPAModelTools.getEntityAlias.
		String queryString = "SELECT x from " + alias + " x where x.id = :id";
		Query query = manager.createQuery(queryString);
		query.setParameter("id", id);
		List<IdObject> objects = query.getResultList();
		// Ids are unique, so at most one row is expected; none gives null.
		if (objects.size() > 0) {
			return objects.get(0);
		}
		return null;
	}

	@Id
	@Column(name = "c_id")
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Integer id;

	public IdObject copy() {
		// createEmptyObject throws in this class, so copy works only in subclasses that override
		// it, and state is not transferred here.
		return createEmptyObject();
	}

	/**
	 * The entity primary key. Only for serial java control purposes.
	 * <p>
	 * Id may be null if not persisted.
	 * 
	 * @return The persistent id of the object
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Label for this instance.
	 * <p>
	 * This implementation is the default "to be safe" implementation using the
	 * fully qualified java name of the receivers java class and
	 * {@link #getId()} as the unique key. Subclasses may override.
	 * 
	 * @return The instance label
	 */
	protected String getInstanceLabel() {
		return this.getClass().getName() + ":" + getId();
	}

	/**
	 * This implementation just uses the id as the primary key.
	 * 
	 * @see de.obvara.jpa.common.IPersistentObject#getPrimaryKey()
	 */
	public Object getPrimaryKey() {
		// Treats a negative id like a missing one, so the primary key is null and the instance
		// counts as not stored.
		return getId() == null || getId() < 0 ? null : getId();
	}

	@Override
	protected boolean isLoaded() {
		// Having an id counts as loaded, so hookBeforeInsert refuses an instance whose id is
		// already set.
		return id != null;
	}

	/**
	 * The JPA managed properties of this instance get reset.
	 * <p>
	 * The state of the instance needs to be equivalent to a non initialized
	 * instance except for any managed properties.
	 * <p>
	 * This method should be called after passivation but before serialization
	 * to ensure a persistent managed object is not send through (remote) the
	 * wire.
	 * 
	 * @throws ObjectStreamException
	 */
	protected void resetHousekeeping() throws ObjectStreamException {
		id = null;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Update fields in a local persistent non-managed copy.
	 * <p>
	 * If a sublclass overrides this method, it may get notified before any
	 * removal operation or after any persistence operation on it's managed
	 * copy.
	 * <p>
	 * This is invoked to give a chance to an updated sequence value to flow
	 * into the local copy of a managed persistent object.
	 * 
	 * @param copy
	 *            A non managed persistent copy of this instance.
	 */
	protected void updateCopy(BasicPersistentObject copy) {
		super.updateCopy(copy);
		((IdObject) copy).id = id;
	}

	protected IdObject createEmptyObject() {
		throw new UnsupportedOperationException();
	}
}

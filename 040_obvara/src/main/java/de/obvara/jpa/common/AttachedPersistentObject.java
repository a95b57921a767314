package de.obvara.jpa.common;

import jakarta.persistence.Column;
import jakarta.persistence.EntityManager;
import jakarta.persistence.MappedSuperclass;
import jakarta.persistence.Query;
import jakarta.persistence.Transient;

import java.util.List;

/**
 * This class represents a "virtual" many to one association between different
 * entities, stored as the entity type alias and the entity id.
 * 
 */
@MappedSuperclass
public abstract class AttachedPersistentObject<T extends IdObject> extends
		TrackedPersistentObject {

	/**
	 * Select all objects from a list of attached persistent objects that belong
	 * to a certain owning object.
	 * 
	 * @param em
	 * @param clazz
	 * @param owner
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AttachedPersistentObject> List<T> selectByOwner(
			EntityManager em, Class<T> clazz, IdObject owner) {
		// The table alias is the simple class name, so two entity classes with the same simple
		// name in different packages share one alias.
		Query query = em.createQuery("SELECT x FROM "
				+ JPAModelTools.getEntityAlias(clazz)
				+ " x where x.entityId = :entityId AND x.entityType = :entityType");
		// Owner type and id must match what hookBeforeInsert stored, which is the simple class
		// name and the id.
		String entityType = JPAModelTools.getEntityAlias(owner.getClass());
		int entityId = owner.getId();
		query.setParameter("entityType", entityType);
		query.setParameter("entityId", entityId);
		return query.getResultList();
	}

	@Transient
	private T entity;

	@Column(name = "c_entity_id")
	private int entityId;

	@Column(name = "c_entity_type")
	private String entityType;

	@Override
	public void checkUndeclaredAssociations() {
		// A held entity that got its id later, for example after its own insert, overrides the
		// stored id so the column follows it.
		if (entity != null && entityId != entity.getId()) {
			entityId = entity.getId();
		}
	}

	/**
	 * Derive the referenced entity from the entity ID and type.
	 * <p>
	 * Subclasses can overwrite this to specialize the entity selection
	 * 
	 * @param em
	 * @return
	 */
	protected T deriveEntity(EntityManager em) {
		// A null type means no entity was attached at insert, so there is nothing to select.
		if (getEntityType() == null) {
			return null;
		}
		// Selects by alias and id and returns null if no row matches.
		return (T) IdObject.selectById(em, getEntityType(), getEntityId());
	}

	public T getEntity(EntityManager em) {
		// Caches the derived entity; a null result is not cached, so each call queries again until
		// an entity is found.
		if (entity == null) {
			entity = deriveEntity(em);
		}
		return entity;
	}

	public int getEntityId() {
		// A held entity wins over the stored columns, so id and type stay in step with it before
		// insert.
		if (entity != null) {
			return entity.getId();
		}
		return entityId;
	}

	public String getEntityType() {
		if (entity != null) {
			return JPAModelTools.getEntityAlias(entity.getClass());
		}
		return entityType;
	}

	@Override
	public boolean hasUndeclaredAssociations() {
		return true;
	}

	@Override
	public void hookBeforeInsert() {
		// With no entity the type and id set through the setters are kept; if no type was set
		// the id is stored as -1 and the null type is read by deriveEntity as no entity.
		if (entity == null) {
			if (entityType == null) {
				entityId = -1;
			}
		} else {
			entityType = JPAModelTools.getEntityAlias(entity.getClass());
			entityId = entity.getId();
		}
		super.hookBeforeInsert();
	}

	public void setEntity(T pEntity) {
		// willChange is called with null values, so only the dirty flag is affected; the base
		// implementation never refuses.
		if (!willChange("entity", null, null)) {
			return;
		}
		if (entity == pEntity) {
			return;
		}
		entity = pEntity;
	}

	public void setEntityId(int entityId) {
		if (!willChange("entityId", null, null)) {
			return;
		}
		this.entityId = entityId;
		// Dropping the cached entity makes the next getEntity derive it again from the new id.
		entity = null;
	}

	public void setEntityType(String entityType) {
		if (!willChange("entityType", null, null)) {
			return;
		}
		this.entityType = entityType;
		// Dropping the cached entity makes the next getEntity derive it again from the new type.
		entity = null;
	}
}

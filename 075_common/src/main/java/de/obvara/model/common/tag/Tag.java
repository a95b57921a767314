/*
 * Persists a name/value tag attached to an owning entity, which is identified by its entity alias
 * and integer id rather than by a foreign key. Each static lookup puts entityType, entityId, name
 * and optionally value into a parameter map for the inherited query helpers. Setters assign only
 * after willChange approves.
 */
package de.obvara.model.common.tag;

import de.obvara.jpa.common.AttachedPersistentObject;
import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.JPAModelTools;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Entity
@Table(name = "t_tag")
public class Tag extends AttachedPersistentObject<IdObject> {

	public static List<Tag> selectByOwner(EntityManager em, IdObject owner, String name) {
		Map<String, Object> params = new HashMap<String, Object>();

		// Owner must be non-null, since getClass is called on it directly.
		String entityType = JPAModelTools.getEntityAlias(owner.getClass());
		int entityId = owner.getId();

		params.put("entityType", entityType);
		params.put("entityId", entityId);
		params.put("name", name);

		// Returns every tag of this owner with the given name, allowing several tags to share a
		// name.
		return query(em, Tag.class, params);
	}

	public static Tag selectSingleByOwner(EntityManager em, IdObject owner, String name) {
		Map<String, Object> params = new HashMap<>();

		String entityType = JPAModelTools.getEntityAlias(owner.getClass());
		int entityId = owner.getId();

		params.put("entityType", entityType);
		params.put("entityId", entityId);
		params.put("name", name);

		return querySingle(em, Tag.class, params);
	}

	/**
	 * Narrows the single-tag lookup by also matching the stored value.
	 */
	public static Tag selectSingleByOwner(EntityManager em, IdObject owner, String name, String value) {
		Map<String, Object> params = new HashMap<>();

		String entityType = JPAModelTools.getEntityAlias(owner.getClass());
		int entityId = owner.getId();

		params.put("entityType", entityType);
		params.put("entityId", entityId);
		params.put("name", name);
		params.put("value", value);

		return querySingle(em, Tag.class, params);
	}

	@Column(name = "c_name")
	private String name;

	@Column(name = "c_value")
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setName(String name) {
		// When willChange returns false the call returns early and the field keeps its old value.
		if (!willChange("name", null, null)) {
			return;
		}
		this.name = name;
	}

	public void setValue(String value) {
		if (!willChange("value", null, null)) {
			return;
		}
		this.value = value;
	}

}

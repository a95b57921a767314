/*
 * Models a user with a name, an optional email, lock and administrator flags, credentials, groups
 * and a reference to a principal entity. The principal is held in two forms: persisted as an
 * entity alias in principalType plus its id in principalId, and cached in a transient field.
 * updatePrincipalReference copies the cache into the columns, and setting the type or id clears
 * the cache so getPrincipal reloads it. Group membership is kept on both sides, and permissions
 * are gathered from the groups.
 */
package de.obvara.model.common.security;

import de.obvara.aaa.permission.IPermission;
import de.obvara.jpa.common.IdObject;
import de.obvara.jpa.common.JPAModelTools;
import de.obvara.jpa.common.TrackedPersistentObject;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.Query;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;

import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "t_user")
public class User extends TrackedPersistentObject {

	public static List<User> all(EntityManager em) {
		Query query = em.createQuery("SELECT x FROM User x"); //$NON-NLS-1$
		return query.getResultList();
	}

	public static int countAll(EntityManager em) {
		Query query = em.createQuery("select count(x) from User x"); //$NON-NLS-1$
		return ((Number) query.getSingleResult()).intValue();
	}

	/**
	 * Counts only rows with c_locked false, whereas countAll includes locked users as well.
	 */
	public static int countUnlocked(EntityManager em) {
		Query query = em
				.createQuery("select count(x) from User x where x.locked = false"); //$NON-NLS-1$
		return ((Number) query.getSingleResult()).intValue();
	}

	public static User create() {
		return new User();
	}

	/**
	 * Returns the first user with exactly this name, or null. Nothing here makes names unique, so
	 * with duplicates the database picks which user is returned.
	 */
	public static User select(EntityManager em, String name) {
		Query query = em.createQuery("SELECT u FROM User u WHERE u.name = :name"); //$NON-NLS-1$
		query.setParameter("name", name); //$NON-NLS-1$
		List<User> objects = query.getResultList();
		if (!objects.isEmpty()) {
			return objects.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Every cascade applies, so saving or deleting a user also saves or deletes its credentials.
	 */
	@ManyToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL)
	@JoinTable(name = "t_user_credential", joinColumns = @JoinColumn(name = "fk_user", referencedColumnName = "c_id"), inverseJoinColumns = @JoinColumn(name = "fk_credential", referencedColumnName = "c_id"))
	private final List<Credential> credentials = new ArrayList<Credential>();

	@Column(name = "c_locked", nullable = false)
	private boolean locked = false;

	@Column(name = "c_administrator", nullable = false)
	private boolean administrator = false;

	/**
	 * Removal does not cascade, so deleting a user leaves its groups in place.
	 */
	@ManyToMany(fetch = FetchType.LAZY, cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH })
	@JoinTable(name = "t_user_group", joinColumns = @JoinColumn(name = "fk_user", referencedColumnName = "c_id"), inverseJoinColumns = @JoinColumn(name = "fk_group", referencedColumnName = "c_id"))
	private final List<Group> groups = new ArrayList<Group>();

	@Column(name = "c_name", nullable = false)
	private String name;

	@Column(name = "c_email")
	private String email;

	@Column(name = "c_principal_type")
	private String principalType;

	@Column(name = "c_principal_id")
	private int principalId;

	/**
	 * Cached principal entity. It is not persisted; getPrincipal rebuilds it from principalType
	 * and principalId.
	 */
	@Transient
	private IdObject principal;

	public User() {
	}

	/**
	 * Only this side is updated, and the credential is never told about the user. Duplicates are
	 * detected with the list's contains, that is, by equals.
	 */
	public void addCredential(Credential credential) {
		if (credentials.contains(credential)) {
			return;
		}
		basicAddCredential(credential);
	}

	/**
	 * Adds the group to this list and then the user to the group. A group that is already present
	 * returns early, so repeated calls add nothing.
	 */
	public void addGroup(Group group) {
		if (groups.contains(group)) {
			return;
		}
		basicAddGroup(group);
		group.basicAddUser(this);
	}

	public void basicAddCredential(Credential credential) {
		if (!willChange("credentials", null, null)) { //$NON-NLS-1$
			return;
		}
		credentials.add(credential);
	}

	public void basicAddGroup(Group group) {
		if (!willChange("groups", null, null)) { //$NON-NLS-1$
			return;
		}
		groups.add(group);
	}

	public void basicRemoveCredential(Credential credential) {
		if (!willChange("credentials", null, null)) { //$NON-NLS-1$
			return;
		}
		credentials.remove(credential);
	}

	public void basicRemoveGroup(Group group) {
		if (!willChange("groups", null, null)) { //$NON-NLS-1$
			return;
		}
		groups.remove(group);
	}

	/**
	 * When a principal is cached, or no principal type is stored, writes the principal's type and
	 * id into the persisted columns before the superclass checks run.
	 */
	@Override
	public void checkUndeclaredAssociations() {
		// Trace: a user that never had a principal set has a null principalType, so this step
		// stores type null and id -1.
		if (principal != null || principalType == null) {
			updatePrincipalReference();
		}
		super.checkUndeclaredAssociations();
	}

	/**
	 * Derive principal from the stored principal type and id. May be
	 * overridden by subclasses.
	 */
	protected IdObject derivePrincipal(EntityManager em) {
		if (getPrincipalType() == null) {
			return null;
		}
		return IdObject.selectById(em, getPrincipalType(), getPrincipalId());
	}

	/**
	 * Returns the first credential whose context equals the given one, or null if none matches. A
	 * null context throws NullPointerException.
	 */
	public Credential getCredential(String context) {
		for (Credential credential : getCredentials()) {
			if (context.equals(credential.getContext())) {
				return credential;
			}
		}
		return null;
	}

	/**
	 * Like the one-argument form, but the credential must also be an instance of clazz, which
	 * keeps the unchecked cast valid.
	 */
	public <T extends Credential> T getCredential(String context, Class<T> clazz) {
		for (Credential credential : getCredentials()) {
			if (context.equals(credential.getContext()) && clazz.isInstance(credential)) {
				return (T) credential;
			}
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made through it bypass willChange and the duplicate check.
	 */
	public List<Credential> getCredentials() {
		return credentials;
	}

	public String getEmail() {
		return email;
	}

	public List<Group> getGroups() {
		return groups;
	}

	/**
	 * Gives the name alone when email is null, otherwise "name - email"; for example, name admin
	 * with no email yields "admin".
	 */
	public String getLabel() {
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		if (getEmail() != null) {
			sb.append(" - ");
			sb.append(getEmail());
		}
		return sb.toString();
	}

	public String getName() {
		return name;
	}

	/**
	 * Concatenates each group's permissions in group order and removes no duplicates.
	 */
	public List<IPermission> getPermissions() {
		List<IPermission> permissions = new ArrayList<IPermission>();
		for (Group group : getGroups()) {
			permissions.addAll(group.getPermissions());
		}
		return permissions;
	}

	/**
	 * Loads lazily: the first call derives the principal from the stored columns and caches it. A
	 * null result is not cached, so each later call derives again.
	 */
	public IdObject getPrincipal(EntityManager em) {
		if (principal == null) {
			principal = derivePrincipal(em);
		}
		return principal;
	}

	public int getPrincipalId() {
		return principalId;
	}

	public String getPrincipalType() {
		return principalType;
	}

	public boolean isAdministrator() {
		return administrator;
	}

	public boolean isLocked() {
		return locked;
	}

	public void removeCredential(Credential credential) {
		if (!credentials.contains(credential)) {
			return;
		}
		basicRemoveCredential(credential);
	}

	/**
	 * Removes the group from this list and then the user from the group. A group that is absent
	 * returns early.
	 */
	public void removeGroup(Group group) {
		if (!groups.contains(group)) {
			return;
		}
		basicRemoveGroup(group);
		group.basicRemoveUser(this);
	}

	public void setAdministrator(boolean administrator) {
		if (!willChange("administrator", null, null)) { //$NON-NLS-1$
			return;
		}
		this.administrator = administrator;
	}

	public void setEmail(String email) {
		if (!willChange("email", null, null)) { //$NON-NLS-1$
			return;
		}
		this.email = email;
	}

	public void setLocked(boolean locked) {
		if (!willChange("locked", null, null)) { //$NON-NLS-1$
			return;
		}
		this.locked = locked;
	}

	public void setName(String name) {
		if (!willChange("name", null, null)) { //$NON-NLS-1$
			return;
		}
		this.name = name;
	}

	/**
	 * The check compares identity, so passing the principal that is already cached changes
	 * nothing. Otherwise the cache is set and the columns are rewritten at once.
	 */
	public void setPrincipal(IdObject pPrincipal) {
		if (!willChange("principal", null, null)) { //$NON-NLS-1$
			return;
		}
		if (principal == pPrincipal) {
			return;
		}
		this.principal = pPrincipal;
		updatePrincipalReference();
	}

	/**
	 * Clearing the cache makes the next getPrincipal load the entity anew using the updated id.
	 */
	public void setPrincipalId(int entityId) {
		if (!willChange("principalId", null, null)) { //$NON-NLS-1$
			return;
		}
		this.principalId = entityId;
		this.principal = null;
	}

	public void setPrincipalType(String entityType) {
		if (!willChange("principalType", null, null)) { //$NON-NLS-1$
			return;
		}
		this.principalType = entityType;
		this.principal = null;
	}

	/**
	 * A null principal stores type null and id -1. Otherwise it stores the alias JPAModelTools
	 * returns for the principal's class and the principal's id; for example, id 7 is stored as 7.
	 */
	protected void updatePrincipalReference() {
		if (principal == null) {
			principalType = null;
			principalId = -1;
		} else {
			principalType = JPAModelTools.getEntityAlias(principal.getClass());
			principalId = principal.getId();
		}
	}
}

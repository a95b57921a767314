package de.obvara.model.common.security;

import de.obvara.jpa.common.TrackedPersistentObject;
import de.obvara.tools.lang.LangTools;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinTable;
import jakarta.persistence.ManyToMany;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Query;
import jakarta.persistence.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A persistent group of users with permissions.
 * 
 * 
 */
@Entity
@Table(name = "t_group")
public class Group extends TrackedPersistentObject {

	/**
	 * Return a list of all persistent groups.
	 * 
	 * @param em
	 * @return A list of all persistent groups
	 */
	public static List<Group> all(EntityManager em) {
		Query query = em.createQuery("SELECT r FROM Group r");
		return query.getResultList();
	}

	/**
	 * Create a transient new group
	 * 
	 * @return A transient new group
	 */
	public static Group create() {
		return new Group();
	}

	/**
	 * Returns the first group with this name, or null. The query does not enforce unique names.
	 */
	public static Group select(EntityManager em, String name) {
		Query query = em.createQuery("SELECT r FROM Group r WHERE r.name = :name");
		query.setParameter("name", name);
		List<Group> objects = query.getResultList();
		if (objects.size() > 0) {
			return objects.get(0);
		}
		return null;
	}

	/**
	 * The permissions of the group.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "group", cascade = CascadeType.ALL)
	private final List<Permission> permissions = new ArrayList<Permission>();

	/**
	 * User owns the join table. This side is mapped by "groups", so only changes to User.groups
	 * are written to the database.
	 */
	@ManyToMany(fetch = FetchType.LAZY, mappedBy = "groups", cascade = { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH })
	@JoinTable(name = "t_user_group", joinColumns = @JoinColumn(name = "fk_group", referencedColumnName = "c_id"), inverseJoinColumns = @JoinColumn(name = "fk_user", referencedColumnName = "c_id"))
	private final List<User> users = new ArrayList<User>();

	@Column(name = "c_name", nullable = false)
	private String name;

	@Column(name = "c_administrator", nullable = false)
	private boolean administrator = false;

	public void addPermission(Permission permission) {
		if (permissions.contains(permission)) {
			// nothing to do
			return;
		}

		basicAddPermission(permission);
		permission.basicSetGroup(this);
	}

	/**
	 * Updates both sides. If a user is already present, nothing is added.
	 */
	public void addUser(User user) {
		if (users.contains(user)) {
			return;
		}

		basicAddUser(user);
		user.basicAddGroup(this);
	}

	/**
	 * This method is a basic part of application to persistency interaction.
	 * 
	 * It it not intended to be called by an application client to alter the
	 * controlled state of the instance.
	 * 
	 * @param permission
	 */
	public void basicAddPermission(Permission permission) {
		if (!willChange("permissions", null, null)) {
			return;
		}

		permissions.add(permission);
	}

	/**
	 * This method is a basic part of application to persistency interaction.
	 * 
	 * It it not intended to be called by an application client to alter the
	 * controlled state of the instance.
	 * 
	 * @param user
	 */
	public void basicAddUser(User user) {
		if (!willChange("users", null, null)) {
			return;
		}

		users.add(user);
	}

	/**
	 * This method is a basic part of application to persistency interaction.
	 * 
	 * It it not intended to be called by an application client to alter the
	 * controlled state of the instance.
	 * 
	 * @param permission
	 */
	public void basicRemovePermission(Permission permission) {
		if (!willChange("permissions", null, null)) {
			return;
		}

		permissions.remove(permission);
	}

	/**
	 * This method is a basic part of application to persistency interaction.
	 * 
	 * It it not intended to be called by an application client to alter the
	 * controlled state of the instance.
	 * 
	 * @param user
	 */
	public void basicRemoveUser(User user) {
		if (!willChange("users", null, null)) {
			return;
		}

		users.remove(user);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Group)) {
			return false;
		}
		return LangTools.equals(((Group) obj).getId(), getId());
	}

	public String getName() {
		return name;
	}

	public List<Permission> getPermissions() {
		return permissions;
	}

	public List<User> getUsers() {
		return users;
	}

	@Override
	public int hashCode() {
		return Objects.hash(getId());
	}

	public boolean isAdministrator() {
		return administrator;
	}

	/**
	 * Clears the permission's group as well as removing it from the list.
	 */
	public void removePermission(Permission permission) {
		if (!permissions.contains(permission)) {
			// nothing to do
			return;
		}
		
		basicRemovePermission(permission);
		permission.basicSetGroup(null);
	}

	public void removeUser(User user) {
		if (!users.contains(user)) {
			return;
		}
		
		basicRemoveUser(user);
		user.basicRemoveGroup(this);
	}

	/**
	 * Set a flag to determine if this group is an administrator group.
	 * 
	 * @param administrator
	 */
	public void setAdministrator(boolean administrator) {
		if (!willChange("administrator", null, null)) {
			return;
		}
		this.administrator = administrator;
	}

	public void setName(String name) {
		// This checks willChange under the key "entity", not "name", so listeners that watch
		// "name" are not told about this change.
		if (!willChange("entity", null, null)) {
			return;
		}
		this.name = name;
	}

}

/*
 * Abstract base for permissions, all kept in the single t_permission table, where the c_type
 * column tells the subclasses apart. Each permission belongs to exactly one group. setGroup keeps
 * both sides of that link in step, while basicSetGroup writes only this side and makes no call
 * into Group.
 */
package de.obvara.model.common.security;

import de.obvara.aaa.permission.IPermission;
import de.obvara.jpa.common.TrackedPersistentObject;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "t_permission")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "c_type", discriminatorType = DiscriminatorType.STRING)
public abstract class Permission extends TrackedPersistentObject implements
		IPermission {

	/**
	 * Cascades every operation except removal from a permission to its group: removing a
	 * permission leaves its group in place.
	 */
	@ManyToOne(fetch = FetchType.LAZY, optional = false, cascade = { CascadeType.PERSIST,
			CascadeType.MERGE, CascadeType.REFRESH, CascadeType.DETACH })
	@JoinColumn(name = "fk_group", nullable = false)
	private Group group;

	protected Permission() {
	}

	/**
	 * The assignment happens only when willChange returns true; otherwise the field keeps its old
	 * group.
	 */
	public void basicSetGroup(Group group) {
		if (!willChange("group", null, null)) {
			return;
		}
		this.group = group;
	}

	public Group getGroup() {
		return group;
	}

	/**
	 * Passing the same group instance returns at once. Otherwise the old group drops this
	 * permission, the field is written, and then whatever group the field holds records it. Moving
	 * from group A to group B thus updates A, this permission and B.
	 */
	public void setGroup(Group pGroup) {
		if (group == pGroup) {
			return;
		}
		if (group != null) {
			group.basicRemovePermission(this);
		}
		basicSetGroup(pGroup);
		if (group != null) {
			group.basicAddPermission(this);
		}
	}

}

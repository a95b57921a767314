package de.obvara.security.certstore.store.db.model;

import de.obvara.jpa.common.TrackedPersistentObject;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.Table;

import java.util.HashMap;
import java.util.Map;

/**
 * Records an import of a keystore into the certificate library by name, so that an installed
 * keystore is not imported again.
 */
@Entity
@Table(name = "t_certificateupdate")
public class CertificateUpdate extends TrackedPersistentObject {

	/**
	 * The state of an update whose keystore has been imported.
	 */
	public static final String STATE_INSTALLED = "installed";

	/**
	 * @return The update with this name or <code>null</code>.
	 */
	public static CertificateUpdate selectByName(EntityManager em, String name) {
		// The name is stored in a unique column, so at most one update can match.
		Map<String, Object> parameters = new HashMap<>();
		parameters.put("name", name);
		return querySingle(em, CertificateUpdate.class, parameters);
	}

	/**
	 * This is unique so that one name records one import. Saving a second update with the same
	 * name fails.
	 */
	@Column(name = "c_name", nullable = false, unique = true)
	private String name;

	@Column(name = "c_state")
	private String state;

	public String getName() {
		return name;
	}

	public String getState() {
		return state;
	}

	/**
	 * A null state, or any other state, counts as not installed. The comparison is case-sensitive.
	 */
	public boolean isStateInstalled() {
		return STATE_INSTALLED.equals(state);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setState(String state) {
		this.state = state;
	}
}

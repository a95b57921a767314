/*
 * Library entry pointing at exactly one key reference, stored in the shared item table with type
 * value key.
 */
package de.obvara.security.certstore.store.db.model;

import de.obvara.model.common.security.KeyRef;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

@Entity
@DiscriminatorValue("key")
public class CLKey extends CLItem {

	/**
	 * The reference is mandatory; merging an entry cascades the merge to it.
	 */
	@OneToOne(optional = false, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_keyref", nullable = false)
	private KeyRef keyRef;

	public KeyRef getKeyRef() {
		return keyRef;
	}

	public void setKeyRef(KeyRef keyRef) {
		this.keyRef = keyRef;
	}
}

package de.obvara.security.certstore.store.db.model;

import de.obvara.model.common.security.Certificate;

import jakarta.persistence.CascadeType;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.OneToOne;

/**
 * A certificate library entry referencing a single stored {@link Certificate}.
 */
@Entity
@DiscriminatorValue("certificate")
public class CLCertificate extends CLItem {

	/**
	 * Each certificate entry references exactly one certificate; merges cascade to it but
	 * persisting and removal do not.
	 */
	@OneToOne(optional = false, cascade = CascadeType.MERGE)
	@JoinColumn(name = "fk_certificate", nullable = false)
	private Certificate certificate;

	public Certificate getCertificate() {
		return certificate;
	}

	/**
	 * Persist the certificate on its own before this entry is saved. A null value fails the
	 * non-null join column.
	 */
	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}
}

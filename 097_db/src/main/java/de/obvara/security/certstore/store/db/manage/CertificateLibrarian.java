/*
 * Defines how clients add, remove and refresh library entries, each looked up by its stored
 * Certificate or KeyRef value.
 */
package de.obvara.security.certstore.store.db.manage;

import de.obvara.model.common.security.Certificate;
import de.obvara.model.common.security.KeyRef;

/**
 * Simple client access to the certificate library.
 */
public interface CertificateLibrarian {

	void addCertificate(Certificate certificate);

	void addKey(KeyRef keyRef);

	void deleteCertificate(Certificate certificate);

	void deleteKey(KeyRef keyRef);

	void updateCertificate(Certificate certificate);
}

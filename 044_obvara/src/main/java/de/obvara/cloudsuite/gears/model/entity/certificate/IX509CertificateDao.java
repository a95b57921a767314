/*
 * Narrows the generic entity DAO to items that are Java X509Certificate objects.
 */
package de.obvara.cloudsuite.gears.model.entity.certificate;

import de.obvara.cloudsuite.gears.model.entity.common.IEntityDao;

import java.security.cert.X509Certificate;

public interface IX509CertificateDao extends IEntityDao<X509Certificate> {
	// nothing to do
}

package de.obvara.security.certstore.store.db.model;

import de.obvara.model.common.security.Certificate;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * A repository for {@link CLCertificate} instances.
 *
 */
@Repository
public interface CLCertificateRepository extends JpaRepository<CLCertificate, Integer>, JpaSpecificationExecutor<CLCertificate> {

	/**
	 * Check whether a CLCertificate with the given <code>certificate</code> exists.
	 *
	 * @param certificate
	 *            The {@link Certificate} to check for.
	 *
	 * @return <code>true</code> when there is a {@link CLCertificate} entry for
	 *         <code>certificate</code>.
	 */
	boolean existsByCertificate(Certificate certificate);

	/**
	 * Find (if any) a {@link CLCertificate} with a given <code>certificate</code>
	 * content.
	 *
	 * @param certificate
	 *            The {@link Certificate} to check for.
	 * @return An optional solution
	 */
	Optional<CLCertificate> findByCertificate(Certificate certificate);

}

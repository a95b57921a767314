/*
 * Spring Data repository for Certificate entities keyed by Integer, giving CRUD, paging and
 * Specification queries.
 */
package de.obvara.model.common.security;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface CertificateRepository extends JpaRepository<Certificate, Integer>,
		JpaSpecificationExecutor<Certificate> {

}

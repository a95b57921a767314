/*
 * Spring Data repository for ServiceInformation by integer id. It adds Specification-based queries
 * and a lookup by name that returns empty when no record has that name.
 */
package de.obvara.model.common.security;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

@Repository
public interface ServiceInformationRepository extends JpaRepository<ServiceInformation, Integer>,
		JpaSpecificationExecutor<ServiceInformation> {
	Optional<ServiceInformation> findByName(String name);
}

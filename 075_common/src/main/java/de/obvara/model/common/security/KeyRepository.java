/*
 * Spring Data repository giving the standard CRUD operations for Key entities by integer id.
 */
package de.obvara.model.common.security;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface KeyRepository extends JpaRepository<Key, Integer> {
}

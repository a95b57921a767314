/*
 * Plain Spring Data repository over all library item types in their shared table.
 */
package de.obvara.security.certstore.store.db.model;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CLItemRepository extends JpaRepository<CLItem, Integer> {
}

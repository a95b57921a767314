/*
 * Spring Data repository with standard CRUD access to DBNode entities keyed by Integer id.
 */
package de.obvara.model.common.file;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface DBNodeRepository extends JpaRepository<DBNode, Integer> {

}

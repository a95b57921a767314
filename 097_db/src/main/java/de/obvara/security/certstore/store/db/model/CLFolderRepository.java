/*
 * Spring Data repository for library folders, adding one query for top-level folders.
 */
package de.obvara.security.certstore.store.db.model;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CLFolderRepository extends JpaRepository<CLFolder, Integer>, JpaSpecificationExecutor<CLFolder> {

	/**
	 * Matches by name among folders without a parent, which is how the librarian finds its root.
	 */
	@Query("SELECT f FROM CLFolder f WHERE f.name = :name AND f.parent is null")
	Optional<CLFolder> findRoot(@Param("name") String name);

}

package de.obvara.security.certstore.store.db.model;

import de.obvara.model.common.security.KeyRef;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * A repository for {@link CLKey} instances.
 *
 */
@Repository
public interface CLKeyRepository
		extends JpaRepository<CLKey, Integer>, JpaSpecificationExecutor<CLKey> {

	/**
	 * Check whether a {@link CLKey} with the given <code>keyRef</code> exists.
	 *
	 * @param keyRef
	 *            The {@link KeyRef} to check for.
	 *
	 * @return <code>true</code> when there is a {@link CLKey} entry for
	 *         <code>keyRef</code>.
	 */
	boolean existsByKeyRef(KeyRef keyRef);

	/**
	 * Find (if any) a {@link CLKey} with a given <code>keyRef</code> content.
	 *
	 * @param keyRef
	 *            The {@link KeyRef} to check for.
	 * @return An optional solution
	 */
	Optional<CLKey> findByKeyRef(KeyRef keyRef);

}

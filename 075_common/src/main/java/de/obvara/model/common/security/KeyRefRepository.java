/*
 * Spring Data repository for KeyRef by integer id. findByCertificate returns empty when no
 * reference points at that certificate.
 */
package de.obvara.model.common.security;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface KeyRefRepository extends JpaRepository<KeyRef, Integer> {
    Optional<KeyRef> findByCertificate(Certificate certificate);
}

package de.obvara.spring.security.scim;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A user without group memberships, whose SCIM data has no "groups" entry, gets no authorities.
 */
class ScimGrantedAuthoritiesByGroupsConverterTest {

	@Test
	void userWithoutGroupsGetsNoAuthorities() {
		// The map holds only an id, so the converter must cope with a missing "groups" entry.
		assertTrue(new ScimGrantedAuthoritiesByGroupsConverter().convert(Map.of(ScimIds.id, "u1")).isEmpty());
	}
}

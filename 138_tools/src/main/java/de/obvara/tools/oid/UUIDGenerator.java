package de.obvara.tools.oid;

import java.util.UUID;

/**
 * An {@link IOIDGenerator} that creates random UUIDs.
 */
public class UUIDGenerator implements IOIDGenerator {

	public UUIDGenerator() {
		super();
	}

	@Override
	public String createOID() {
		// A random (version 4) UUID in its 36 character hyphenated form, for example of the shape
		// 8-4-4-4-12 hex digits.
		return UUID.randomUUID().toString();
	}
}

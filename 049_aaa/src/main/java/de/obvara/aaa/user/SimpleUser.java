package de.obvara.aaa.user;

import java.util.Objects;

/**
 * An {@link IUser} that is nothing but its id; users with the same id are equal.
 */
public class SimpleUser implements IUser {

	private final String id;

	public SimpleUser(String id) {
		super();
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		// Null never equals; a subclass instance equals a SimpleUser with the same id.
		if (!(obj instanceof SimpleUser)) {
			return false;
		}
		return Objects.equals(id, ((SimpleUser) obj).id);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals; a null id hashes to 0.
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return "SimpleUser [" + id + "]";
	}

}

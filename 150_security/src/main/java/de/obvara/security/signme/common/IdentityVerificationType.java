package de.obvara.security.signme.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A way a sign-me user proves the identity when enrolling. The known types are official; other
 * names are accepted as they are and are not official.
 */
public class IdentityVerificationType {

	/**
	 * Declared before FT_E_ID, because static fields initialize in order and register would
	 * otherwise meet a null map.
	 */
	private static final Map<String, IdentityVerificationType> KNOWN = new ConcurrentHashMap<>();

	/** identification with the electronic identity card */
	public static final IdentityVerificationType FT_E_ID = register("FT_E_ID"); //$NON-NLS-1$

	/**
	 * The known type of <code>name</code>, or a new, non-official type.
	 */
	public static IdentityVerificationType create(String name) {
		IdentityVerificationType type = KNOWN.get(name);
		if (type == null) {
			// Unknown names are not registered, so each call gives a new object. Because equals
			// and hashCode go by name, such objects still compare equal.
			type = new IdentityVerificationType(name, false);
		}
		return type;
	}

	private static IdentityVerificationType register(String name) {
		IdentityVerificationType type = new IdentityVerificationType(name, true);
		KNOWN.put(name, type);
		return type;
	}

	private final String name;

	private final boolean official;

	protected IdentityVerificationType(String name, boolean official) {
		this.name = name;
		this.official = official;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof IdentityVerificationType && ((IdentityVerificationType) obj).name.equals(name);
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public boolean isOfficial() {
		return official;
	}

	@Override
	public String toString() {
		return name;
	}
}

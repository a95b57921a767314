/*
 * Holds one static environment; get() installs a new default whenever none is set, including after
 * set(null).
 */
package de.obvara.scripting.security;

public class ProtectionEnvironment {
	private static IProtectionEnvironment Active;

	public static IProtectionEnvironment get() {
		if (Active == null) {
			ProtectionEnvironment
					.set(new DefaultProtectionEnvironment());
		}
		return Active;
	}

	public static void set(IProtectionEnvironment active) {
		ProtectionEnvironment.Active = active;
	}
}

/*
 * Declares a set of extension profiles, looked up by OID string and changed by registering or
 * unregistering profiles.
 */
package de.obvara.security.app.validation.commonpki.qes;

public interface IExtensionProfileSet {
	IExtensionProfile[] getExtensionProfiles();

	IExtensionProfile lookupExtensionProfile(String oid);

	void registerExtensionProfile(IExtensionProfile profile);

	void unregisterExtensionProfile(IExtensionProfile profile);
}

/*
 * Extension support that has none: every lookup returns null and the list is empty.
 */
package de.obvara.security.signature.policy;

public class EmptyExtensions implements IExtensionSupport {

	@Override
	public IExtension getExtension(String oid) {
		return null;
	}

	@Override
	public IExtension[] getExtensions() {
		return new IExtension[0];
	}

}

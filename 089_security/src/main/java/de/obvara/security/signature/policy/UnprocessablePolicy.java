/*
 * Holds a policy document that cannot be interpreted, exposing only its raw bytes and an encoding
 * taken from the locator's file extension.
 */
package de.obvara.security.signature.policy;

import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;

public class UnprocessablePolicy implements IPolicy {

	private ILocator locator;

	public UnprocessablePolicy(ILocator locator) {
		super();
		this.locator = locator;
	}

	@Override
	public byte[] getEncoded() throws IOException {
		// Reads the document anew from the locator on every call.
		return StreamTools.toByteArray(getLocator().getInputStream());
	}

	@Override
	public String getEncoding() {
		// The extension is lowercased, so the reported encoding does not depend on the case of the
		// file name.
		return LocatorTools.getExtension(getLocator()).toLowerCase();
	}

	public ILocator getLocator() {
		return locator;
	}
}

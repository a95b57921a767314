package de.obvara.security.signature.policy.xml;

import de.obvara.security.signature.policy.IAutomationPolicy;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.ISignatureValidationPolicy;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * An {@link IAutomationPolicy} implementation for XML encoded policies.
 */
public class XMLSignaturePolicy implements IAutomationPolicy {

	/**
	 * Create a XMLSignaturePolicy object for a policy located by a
	 * {@link ILocator}. The locator is not read yet.
	 * 
	 * @param locator
	 *            The locator to access the encoded policy.
	 * @return The new {@link XMLSignaturePolicy} instance.
	 * @throws IOException
	 *             Fails due to io issues.
	 */
	static public XMLSignaturePolicy create(ILocator locator)
			throws IOException {
		// The locator is never opened here; the returned policy always has a null implementation
		// object.
		InputStream in = null;
		try {
			return new XMLSignaturePolicy(null);
		} finally {
			StreamTools.close(in);
		}
	}

	private Object impl;

	public XMLSignaturePolicy(Object impl) {
		super();
		this.impl = impl;
	}

	@Override
	public String getEncoding() {
		return "xml";//$NON-NLS-1$
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return new byte[0];
	}

	/**
	 * Always empty; callers cannot identify this policy by OID.
	 */
	@Override
	public String getOID() {
		return "";//$NON-NLS-1$
	}

	public Object getImpl() {
		return impl;
	}

	/**
	 * Without a validation policy, callers must handle null here and in the other getters below.
	 */
	@Override
	public ISignatureValidationPolicy getSignatureValidationPolicy() {
		return null;
	}

	@Override
	public String getFieldOfApplication() {
		return null;
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return null;
	}

	@Override
	public Date getDateOfIssue() {
		return null;
	}

	@Override
	public IExtension getExtension(String oid) {
		return null;
	}

	@Override
	public IExtension[] getExtensions() {
		return new IExtension[] {};
	}

}

/*
 * Represents a signature policy read from DER-encoded ASN.1 and answers policy queries from its
 * parsed structure. The static create method reads the locator's stream, builds the ASN.1 model
 * and wraps it. The constructor then derives the issuer principal, the validation policy wrapper
 * and the extension support once, so later getters only return stored values or read the policy
 * info. The oid reported is the policy's own identifier, which PolicyTools uses when no oid is
 * given.
 */
package de.obvara.security.signature.policy.asn1;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.policy.SignPolExtensions;
import de.obvara.asn1.policy.SignPolicyInfo;
import de.obvara.asn1.policy.SignaturePolicy;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.signature.policy.EmptyExtensions;
import de.obvara.security.signature.policy.IAutomationPolicy;
import de.obvara.security.signature.policy.IExtension;
import de.obvara.security.signature.policy.IExtensionSupport;
import de.obvara.security.signature.policy.ISignatureValidationPolicy;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.stream.StreamTools;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1SignaturePolicy implements IAutomationPolicy {

	public static IAutomationPolicy create(ILocator locator) throws IOException {
		InputStream in = null;
		try {
			in = locator.getInputStream();
			ASN1Primitive signPolicyPrim = ASN1Tools.create(in);
			SignaturePolicy impl = SignaturePolicy.FACTORY
					.create(signPolicyPrim);
			return new ASN1SignaturePolicy(impl);
		} finally {
			StreamTools.close(in);
		}
	}

	private SignaturePolicy impl;

	private SignPolicyInfo signPolicyInfo;

	private IExtensionSupport extensionSupport;

	private X500Principal issuerX500Principal;

	private ISignatureValidationPolicy signatureValidationPolicy;

	public ASN1SignaturePolicy(SignaturePolicy impl) throws IOException {
		super();
		this.impl = impl;
		signPolicyInfo = impl.getSignPolicyInfo();
		// Parsing the issuer name here means any failure surfaces while the policy is being built,
		// not later in a getter.
		issuerX500Principal = CertificateTools
				.parsePrincipal(getSignPolicyInfo().getPolicyIssuerName());
		signatureValidationPolicy = new ASN1SignatureValidationPolicy(
				signPolicyInfo.getSignatureValidationPolicy());
		SignPolExtensions extensions = getSignPolicyInfo()
				.getSignPolExtensions();
		// An absent extension list is replaced by EmptyExtensions, so getExtension and
		// getExtensions never have to check for null.
		if (extensions == null) {
			extensionSupport = new EmptyExtensions();
		} else {
			extensionSupport = new ASN1Extensions(extensions);
		}
	}

	@Override
	public String getEncoding() {
		// Matches the extension that PolicyTools.parsePolicy checks before choosing this class.
		return "der";
	}

	@Override
	public byte[] getEncoded() throws IOException {
		return impl.getDEREncoded();
	}

	@Override
	public String getOID() {
		return getSignPolicyInfo().getSignPolicyIdentifier();
	}

	public SignPolicyInfo getSignPolicyInfo() {
		return signPolicyInfo;
	}

	public SignaturePolicy getImpl() {
		return impl;
	}

	@Override
	public Date getDateOfIssue() {
		return getSignPolicyInfo().getDateOfIssue();
	}

	@Override
	public X500Principal getIssuerX500Principal() {
		return issuerX500Principal;
	}

	@Override
	public String getFieldOfApplication() {
		return getSignPolicyInfo().getFieldOfApplication();
	}

	@Override
	public ISignatureValidationPolicy getSignatureValidationPolicy() {
		return signatureValidationPolicy;
	}

	protected IExtensionSupport getExtensionSupport() {
		return extensionSupport;
	}

	@Override
	public IExtension getExtension(String oid) {
		return getExtensionSupport().getExtension(oid);
	}

	@Override
	public IExtension[] getExtensions() {
		return getExtensionSupport().getExtensions();
	}

}

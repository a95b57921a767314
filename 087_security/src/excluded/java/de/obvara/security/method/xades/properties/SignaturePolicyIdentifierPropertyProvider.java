/*
 * Builds the XAdES SignaturePolicyIdentifier signed property from the policy reference given at
 * construction. marshal hands that reference to createSignaturePolicyIdentifierElement, which
 * creates the wrapper element under the supplied parent and picks its content by the reference's
 * runtime type. An IPolicyId yields a SignaturePolicyId holding the policy OID, a hash of the
 * policy document looked up through PolicyTools, and any qualifiers. An IImpliedPolicy yields an
 * empty SignaturePolicyImplied element. The digest algorithm is held in a field and read only when
 * marshal runs, so it must be set before that call.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.security.method.xml.marshalling.XMLDSigMarshaller;
import de.obvara.security.signature.policy.IImpliedPolicy;
import de.obvara.security.signature.policy.IPolicy;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.dom.DOMTools;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Provide a signature policy.
 */
public class SignaturePolicyIdentifierPropertyProvider extends SignedPropertyProvider {

	/**
	 * Algorithm name passed to DigestTools.createDigester when the policy document is hashed; the
	 * default is SHA256.
	 */
	private String digestAlgorithm = "SHA256";

	/**
	 * Read by marshal; it must be an IPolicyId or an IImpliedPolicy, or marshalling fails.
	 */
	private IPolicyReference policyReference;

	public SignaturePolicyIdentifierPropertyProvider(IPolicyReference policyReference) {
		super();
		this.policyReference = policyReference;
	}

	/**
	 * Hashes the policy with the configured algorithm; an unknown algorithm name surfaces as an
	 * IOException, which the caller turns into a MarshalException.
	 */
	protected IDigest calculateDigest(IPolicy policy) throws IOException {
		byte[] bytes = null;
		if ("xml".equals(policy.getEncoding())) {

		}
		// bytes is still null here, so the digest is taken over the policy's encoded form.
		if (bytes == null) {
			bytes = policy.getEncoded();
		}
		IDigester digester;
		try {
			digester = DigestTools.createDigester(getDigestAlgorithm());
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		return digester.digest(bytes);
	}

	/**
	 * Children are added in the order SigPolicyId, SigPolicyHash, then SigPolicyQualifiers only
	 * when qualifiers exist.
	 */
	protected Element createSignaturePolicyIdElement(XMLCryptoContext context, Node parent, IPolicyId policyId)
			throws DOMException, MarshalException {
		Element signaturePolicyId = DOMTools.createChild(context, parent, "http://uri.etsi.org/01903/v1.3.2#",
				"SignaturePolicyId");
		Element sigPolicyId = DOMTools.createChild(context, signaturePolicyId, "http://uri.etsi.org/01903/v1.3.2#",
				"SigPolicyId");
		XAdESMarshaller.get().marshalObjectIdentifierType(context, sigPolicyId, policyId.getOID());
		Element sigPolicyHash = DOMTools.createChild(context, signaturePolicyId, "http://uri.etsi.org/01903/v1.3.2#",
				"SigPolicyHash");
		// The policy document is resolved from the id so that its hash can be computed; without it
		// no hash can be written and marshalling stops.
		IPolicy policy = PolicyTools.lookupPolicy(policyId);
		if (policy == null) {
			throw new MarshalException("Policy not avalable.");
		}
		IDigest digest;
		try {
			digest = calculateDigest(policy);
		} catch (IOException e) {
			throw new MarshalException(e);
		}
		// A digest passed in with the id acts only as a check: a mismatch aborts, and when none is
		// passed the computed value is used unchecked.
		if (policyId.getDigest() != null && !policyId.getDigest().equals(digest)) {
			throw new MarshalException(
					"Calculated hash value does not match the externally passed hash value. Expected:"
							+ policyId.getDigest() + ", calculated: " + digest);
		}
		// The computed digest is what gets written, not the one passed with the id.
		XMLDSigMarshaller.get().marshalDigestAlgAndValue(context, sigPolicyHash, digest);
		// An empty qualifier list leaves out the container element entirely; each qualifier gets
		// its own SigPolicyQualifier in iteration order.
		if (!policyId.getQualifiers().isEmpty()) {
			Element sigPolicyQualifiers = DOMTools.createChild(context, signaturePolicyId,
					"http://uri.etsi.org/01903/v1.3.2#", "SigPolicyQualifiers");
			for (IQualifier qualifier : policyId.getQualifiers()) {
				Element sigPolicyQualifier = DOMTools.createChild(context, sigPolicyQualifiers,
						"http://uri.etsi.org/01903/v1.3.2#", "SigPolicyQualifier");
				XMLDSigMarshaller.get().marshalQualifier(context, sigPolicyQualifier, qualifier);
			}
		}
		return signaturePolicyId;
	}

	/**
	 * The parent node is fetched from the supplier once, here, before any content is built.
	 */
	protected Element createSignaturePolicyIdentifierElement(XMLCryptoContext context, Supplier<Node> parentSupplier,
			IPolicyReference policyReference) throws DOMException, MarshalException {
		Element signaturePolicyIdentifier = DOMTools.createChild(context, parentSupplier.get(),
				"http://uri.etsi.org/01903/v1.3.2#", "SignaturePolicyIdentifier");
		// IPolicyId is tested first, so a reference implementing both interfaces is written as an
		// explicit policy.
		if (policyReference instanceof IPolicyId) {
			createSignaturePolicyIdElement(context, signaturePolicyIdentifier, (IPolicyId) policyReference);
		} else if (policyReference instanceof IImpliedPolicy) {
			createSignaturePolicyImpliedElement(context, signaturePolicyIdentifier, (IImpliedPolicy) policyReference);
		} else {
			// A null reference also ends here, because instanceof is false for null.
			throw new MarshalException("Unsupported policy reference type");
		}
		return signaturePolicyIdentifier;
	}

	/**
	 * An implied policy has no content to write, so the element stays empty.
	 */
	protected Element createSignaturePolicyImpliedElement(XMLCryptoContext context, Node parent,
			IImpliedPolicy impliedPolicy) throws DOMException {
		Element signaturePolicyImplied = DOMTools.createChild(context, parent, "http://uri.etsi.org/01903/v1.3.2#",
				"SignaturePolicyImplied");
		return signaturePolicyImplied;
	}

	public String getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public IPolicyReference getPolicyReference() {
		return policyReference;
	}

	@Override
	public boolean isSignatureProperty() {
		return true;
	}

	@Override
	public void marshal(XMLSignatureFactory factory, XMLCryptoContext xmlCryptoContext, Supplier<Node> parentSupplier)
			throws MarshalException {
		createSignaturePolicyIdentifierElement(xmlCryptoContext, parentSupplier, getPolicyReference());
	}

	public void setDigestAlgorithm(String digestAlgorithm) {
		this.digestAlgorithm = digestAlgorithm;
	}

}

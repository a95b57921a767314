package de.obvara.security.method.xml.signature;

import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.jca.wrappedsigner.WrappedSignerProvider;
import de.obvara.security.method.xml.verification.URIDereferencerChain;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.digest.IDigester;

import java.security.Key;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Creates an XMLDSig signature over its targets with the signature value of an {@link ISigner};
 * with qualifying properties it becomes a XAdES (BES) signature carrying the signing time and the
 * signing certificate.
 */
public class XMLSignatureContainerBuilder implements IXMLSignatureContainerBuilder {

	/**
	 * The namespace of the XAdES 1.3.2 qualifying properties.
	 */
	public static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#"; //$NON-NLS-1$

	public static final String XADES_PREFIX = "xades"; //$NON-NLS-1$

	/**
	 * The type of the reference to the signed properties.
	 */
	public static final String REFERENCE_TYPE_SIGNEDPROPERTIES = "http://uri.etsi.org/01903#SignedProperties"; //$NON-NLS-1$

	/**
	 * The sign context property naming the provider of the signature engine.
	 */
	public static final String PROPERTY_SIGNATURE_PROVIDER = "org.jcp.xml.dsig.internal.dom.SignatureProvider"; //$NON-NLS-1$

	private static final String XMLNS_NS = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$

	/**
	 * The XMLDSig digest method URI of a digest algorithm.
	 */
	public static String getDigestMethodURI(DigestAlgorithm algorithm) throws NoSuchAlgorithmException {
		// Only SHA-1 and SHA-256/384/512 are mapped. Any other algorithm throws, even where
		// XMLSignerTools can map its URI back.
		if (DigestAlgorithm.ALG_SHA1.equals(algorithm)) {
			return DigestMethod.SHA1;
		}
		if (DigestAlgorithm.ALG_SHA256.equals(algorithm)) {
			return DigestMethod.SHA256;
		}
		if (DigestAlgorithm.ALG_SHA384.equals(algorithm)) {
			return DigestMethod.SHA384;
		}
		if (DigestAlgorithm.ALG_SHA512.equals(algorithm)) {
			return DigestMethod.SHA512;
		}
		throw new NoSuchAlgorithmException("no XML digest method for " + algorithm); //$NON-NLS-1$
	}

	/**
	 * The XMLDSig signature method URI for a key algorithm ("RSA", "EC") and digest algorithm.
	 */
	public static String getSignatureMethodURI(String keyAlgorithm, DigestAlgorithm algorithm)
			throws NoSuchAlgorithmException {
		// Example: a canonical name "SHA-384" becomes "sha384", which gives
		// "...xmldsig-more#rsa-sha384".
		String hash = algorithm.getCanonicalName().replace("-", "").toLowerCase(); //$NON-NLS-1$ //$NON-NLS-2$
		if ("RSA".equalsIgnoreCase(keyAlgorithm)) { //$NON-NLS-1$
			// RSA with SHA-1 lives in the original xmldsig namespace. The longer hashes use
			// xmldsig-more.
			if ("sha1".equals(hash)) { //$NON-NLS-1$
				return "http://www.w3.org/2000/09/xmldsig#rsa-sha1"; //$NON-NLS-1$
			}
			if (hash.matches("sha(256|384|512)")) { //$NON-NLS-1$
				return "http://www.w3.org/2001/04/xmldsig-more#rsa-" + hash; //$NON-NLS-1$
			}
		}
		// "EC" and "ECDSA" key algorithms both map to the ecdsa URIs.
		if ("EC".equalsIgnoreCase(keyAlgorithm) || "ECDSA".equalsIgnoreCase(keyAlgorithm)) { //$NON-NLS-1$ //$NON-NLS-2$
			if (hash.matches("sha(1|256|384|512)")) { //$NON-NLS-1$
				return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-" + hash; //$NON-NLS-1$
			}
		}
		throw new NoSuchAlgorithmException("no XML signature method for " + keyAlgorithm + " with " //$NON-NLS-1$ //$NON-NLS-2$
				+ algorithm);
	}

	private String baseUri;

	private URIDereferencerChain dereferencers;

	private IDigester digester;

	private Document document;

	/**
	 * Combined with the nano time in getNextUniqueId, the counter keeps Ids distinct when two are
	 * created within the same tick.
	 */
	private int idCounter = 0;

	/**
	 * Never null, because setNamespaces replaces null with an empty map. Keys are prefixes and
	 * values are namespace URIs.
	 */
	private Map<String, String> namespaces = Collections.emptyMap();

	/**
	 * The objects and dereferencers fields are null until sign() creates them, so addXMLObject and
	 * addDereferencer work only during signing.
	 */
	private List<XMLObject> objects;

	private String parentNodeLookup;

	private boolean qualifyingProperties = false;

	private String signatureElementId;

	private XMLSignatureFactory signatureFactory;

	private final ISigner signer;

	private final List<ISignatureTarget> targets = new ArrayList<>();

	public XMLSignatureContainerBuilder(ISigner signer) {
		super();
		this.signer = signer;
	}

	/**
	 * Add a dereferencer that resolves the URI of a reference; it is asked before the default.
	 */
	public void addDereferencer(URIDereferencer dereferencer) {
		dereferencers.addDereferencer(dereferencer);
	}

	@Override
	public void addSignatureTarget(ISignatureTarget target) {
		targets.add(target);
	}

	/**
	 * Add an object to the signature element.
	 */
	public void addXMLObject(XMLObject object) {
		objects.add(object);
	}

	/**
	 * The qualifying properties (in an object of the signature) and the reference to its signed
	 * properties.
	 */
	protected Reference createQualifyingProperties(DOMSignContext signContext, String signatureId)
			throws Exception {
		Element qualifying = getDocument().createElementNS(XADES_NS, XADES_PREFIX + ":QualifyingProperties"); //$NON-NLS-1$
		// The explicit xmlns declaration keeps the prefix declared when this subtree is
		// canonicalized on its own.
		qualifying.setAttributeNS(XMLNS_NS, "xmlns:" + XADES_PREFIX, XADES_NS); //$NON-NLS-1$
		// Target must match the Id given to newXMLSignature in sign().
		qualifying.setAttributeNS(null, "Target", "#" + signatureId); //$NON-NLS-1$ //$NON-NLS-2$
		Element signedProperties = createXAdESElement(qualifying, "SignedProperties"); //$NON-NLS-1$
		String signedPropertiesId = signatureId + "-SignedProperties"; //$NON-NLS-1$
		signedProperties.setAttributeNS(null, "Id", signedPropertiesId); //$NON-NLS-1$
		// Registering Id as an ID attribute lets the "#...-SignedProperties" reference resolve
		// within the document; without it, dereferencing fails.
		signContext.setIdAttributeNS(signedProperties, null, "Id"); //$NON-NLS-1$
		Element signatureProperties = createXAdESElement(signedProperties, "SignedSignatureProperties"); //$NON-NLS-1$
		// the signing time in UTC
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); //$NON-NLS-1$
		// The literal 'Z' in the pattern is correct only because the formatter runs in UTC.
		format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		createXAdESElement(signatureProperties, "SigningTime").setTextContent(format.format(new Date())); //$NON-NLS-1$
		// the digest of the signing certificate
		IX509PublicKeyCertificate certificate = getSigner().getCertificate();
		// Without a certificate, SigningCertificateV2 is left out, and only the signing time is
		// signed.
		if (certificate != null) {
			Element signingCertificate = createXAdESElement(signatureProperties, "SigningCertificateV2"); //$NON-NLS-1$
			Element cert = createXAdESElement(signingCertificate, "Cert"); //$NON-NLS-1$
			Element certDigest = createXAdESElement(cert, "CertDigest"); //$NON-NLS-1$
			DigestAlgorithm hashAlgorithm = getHashAlgorithm();
			// The certificate digest uses the XMLDSig namespace with the "ds" prefix that sign()
			// puts for signature elements.
			Element digestMethod = getDocument().createElementNS(XMLSignature.XMLNS, "ds:DigestMethod"); //$NON-NLS-1$
			digestMethod.setAttributeNS(null, "Algorithm", getDigestMethodURI(hashAlgorithm)); //$NON-NLS-1$
			certDigest.appendChild(digestMethod);
			Element digestValue = getDocument().createElementNS(XMLSignature.XMLNS, "ds:DigestValue"); //$NON-NLS-1$
			// The certificate digest uses the same hash algorithm as the references.
			byte[] value = MessageDigest.getInstance(hashAlgorithm.getCanonicalName()).digest(
					certificate.getEncoded());
			digestValue.setTextContent(Base64.getEncoder().encodeToString(value));
			certDigest.appendChild(digestValue);
		}
		// This must run before newXMLSignature, which receives the objects list.
		addXMLObject(getSignatureFactory().newXMLObject(Collections.singletonList(new DOMStructure(qualifying)),
				null, null, null));
		Transform c14n = getSignatureFactory().newTransform(CanonicalizationMethod.EXCLUSIVE,
				(TransformParameterSpec) null);
		return getSignatureFactory().newReference("#" + signedPropertiesId, getDigestMethod(), //$NON-NLS-1$
				Collections.singletonList(c14n), REFERENCE_TYPE_SIGNEDPROPERTIES, null);
	}

	private Element createXAdESElement(Element parent, String localName) {
		Element element = getDocument().createElementNS(XADES_NS, XADES_PREFIX + ":" + localName); //$NON-NLS-1$
		parent.appendChild(element);
		return element;
	}

	/**
	 * The node that receives the signature element: the one found by the parent node lookup, or
	 * the document element.
	 */
	protected Node findParentNode(Document document) throws Exception {
		// Without a lookup, the signature goes below the document element.
		if (getParentNodeLookup() == null) {
			return document.getDocumentElement();
		}
		XPath xpath = XPathFactory.newInstance().newXPath();
		// XPath prefixes resolve only through the namespaces map; an unknown prefix yields null.
		final Map<String, String> prefixes = getNamespaces();
		xpath.setNamespaceContext(new NamespaceContext() {
			@Override
			public String getNamespaceURI(String prefix) {
				return prefixes.get(prefix);
			}

			@Override
			public String getPrefix(String namespaceURI) {
				return null;
			}

			@Override
			public java.util.Iterator<String> getPrefixes(String namespaceURI) {
				return null;
			}
		});
		Node parent = (Node) xpath.evaluate(getParentNodeLookup(), document, XPathConstants.NODE);
		// This exception becomes a failed conversation in sign(), so nothing is thrown to the
		// caller.
		if (parent == null) {
			throw new IllegalArgumentException("parent node not found: " + getParentNodeLookup()); //$NON-NLS-1$
		}
		return parent;
	}

	public String getBaseUri() {
		return baseUri;
	}

	/**
	 * The digest method of the references, from the hash algorithm.
	 */
	public DigestMethod getDigestMethod() throws Exception {
		return getSignatureFactory().newDigestMethod(getDigestMethodURI(getHashAlgorithm()), null);
	}

	public IDigester getDigester() {
		return digester;
	}

	/**
	 * The document being signed.
	 */
	public Document getDocument() {
		return document;
	}

	/**
	 * The hash algorithm of the digester; SHA-256 without one.
	 */
	public DigestAlgorithm getHashAlgorithm() {
		// Without a digester, SHA-256 is used.
		String name = getDigester() == null ? DigestAlgorithm.NAME_SHA256 : getDigester().getAlgorithmName();
		return DigestAlgorithm.lookupAlgorithmCanonical(name);
	}

	public Map<String, String> getNamespaces() {
		return namespaces;
	}

	/**
	 * A new Id, unique within this builder's signatures.
	 */
	public String getNextUniqueId(String prefix) {
		// Example result: "Object-1a2f3c4d5e-3". The nano time is in hex and the counter rises per
		// call.
		return prefix + "-" + Long.toHexString(System.nanoTime()) + "-" + (++idCounter); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getParentNodeLookup() {
		return parentNodeLookup;
	}

	/**
	 * DOMSignContext needs a key object, so the one under the provider's first alias is used. The
	 * signature itself runs through the provider set as PROPERTY_SIGNATURE_PROVIDER.
	 */
	private Key getPrivateKey(Provider provider) throws Exception {
		KeyStore keyStore = KeyStore.getInstance("", provider); //$NON-NLS-1$
		keyStore.load(null);
		String alias = keyStore.aliases().nextElement();
		return keyStore.getKey(alias, null);
	}

	public String getSignatureElementId() {
		return signatureElementId;
	}

	public XMLSignatureFactory getSignatureFactory() {
		// Created lazily and reused for all later signatures of this builder.
		if (signatureFactory == null) {
			signatureFactory = XMLSignatureContainer.getXmlSignatureFactory();
		}
		return signatureFactory;
	}

	public ISigner getSigner() {
		return signer;
	}

	public List<ISignatureTarget> getTargets() {
		// This returns a copy, so targets added during iteration do not disturb the loop.
		return new ArrayList<>(targets);
	}

	public boolean isQualifyingProperties() {
		return qualifyingProperties;
	}

	/**
	 * Removes only the first ds:Signature child of parent carrying this Id. If the element was
	 * never inserted, nothing is removed.
	 */
	private void rollback(Node parent, String signatureId) {
		if (parent == null) {
			return;
		}
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && XMLSignature.XMLNS.equals(child.getNamespaceURI())
					&& "Signature".equals(child.getLocalName()) //$NON-NLS-1$
					&& signatureId.equals(((Element) child).getAttribute("Id"))) { //$NON-NLS-1$
				parent.removeChild(child);
				return;
			}
		}
	}

	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}

	public void setDigester(IDigester digester) {
		this.digester = digester;
	}

	public void setNamespaces(Map<String, String> namespaces) {
		this.namespaces = namespaces == null ? Collections.emptyMap() : namespaces;
	}

	public void setParentNodeLookup(String parentNodeLookup) {
		this.parentNodeLookup = parentNodeLookup;
	}

	/**
	 * With qualifying properties the signature is a XAdES signature.
	 */
	public void setQualifyingProperties(boolean qualifyingProperties) {
		this.qualifyingProperties = qualifyingProperties;
	}

	public void setSignatureElementId(String signatureElementId) {
		this.signatureElementId = signatureElementId;
	}

	@Override
	public synchronized IConversation<XMLSignatureContainer> sign(Document document) {
		// Per-call state lives in fields, which is why sign is synchronized.
		this.document = document;
		this.objects = new ArrayList<>();
		this.dereferencers = new URIDereferencerChain();
		Node parent = null;
		// A configured Id is used unchanged on every call. Otherwise each call gets a fresh one.
		String signatureId = getSignatureElementId() == null ? getNextUniqueId("Signature") //$NON-NLS-1$
				: getSignatureElementId();
		try {
			DigestAlgorithm hashAlgorithm = getHashAlgorithm();
			// The signer is told the hash before signing, so its value matches the signature
			// method URI.
			getSigner().setHashAlgorithmName(hashAlgorithm.getCanonicalName());
			parent = findParentNode(document);
			Provider provider = new WrappedSignerProvider(getSigner());
			DOMSignContext signContext = new DOMSignContext(getPrivateKey(provider), parent);
			signContext.setProperty(PROPERTY_SIGNATURE_PROVIDER, provider);
			signContext.putNamespacePrefix(XMLSignature.XMLNS, "ds"); //$NON-NLS-1$
			for (Map.Entry<String, String> namespace : getNamespaces().entrySet()) {
				// Map entries are prefix to URI, while putNamespacePrefix takes the URI first.
				signContext.putNamespacePrefix(namespace.getValue(), namespace.getKey());
			}
			if (getBaseUri() != null) {
				signContext.setBaseURI(getBaseUri());
			}
			List<Reference> references = new ArrayList<>();
			// Targets may add objects and dereferencers, so they must run before the chain is set
			// and the signature is built.
			for (ISignatureTarget target : getTargets()) {
				references.add(target.createReference(this));
			}
			// The signed properties reference always comes after the target references.
			if (isQualifyingProperties()) {
				references.add(createQualifyingProperties(signContext, signatureId));
			}
			// the default dereferencer comes last
			dereferencers.addDereferencer(getSignatureFactory().getURIDereferencer());
			signContext.setURIDereferencer(dereferencers);
			XMLSignatureFactory factory = getSignatureFactory();
			IX509PublicKeyCertificate[] path = getSigner().getCertificatePath();
			// The key algorithm comes from the first certificate of the path. An empty path fails
			// the conversation.
			String keyAlgorithm = path[0].getPublicKey().getAlgorithm();
			SignedInfo signedInfo = factory.newSignedInfo(
					factory.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE,
							(C14NMethodParameterSpec) null),
					factory.newSignatureMethod(getSignatureMethodURI(keyAlgorithm, hashAlgorithm), null),
					references);
			KeyInfoFactory keyInfoFactory = factory.getKeyInfoFactory();
			List<X509Certificate> certificates = Arrays.asList(CertificateTools.toJavaCerts(path));
			KeyInfo keyInfo = keyInfoFactory.newKeyInfo(
					Collections.singletonList(keyInfoFactory.newX509Data(certificates)));
			// The signature Id is reused for the SignatureValue Id, for example "S1" gives
			// "S1-SignatureValue".
			XMLSignature signature = factory.newXMLSignature(signedInfo, keyInfo, objects, signatureId,
					signatureId + "-SignatureValue"); //$NON-NLS-1$
			signature.sign(signContext);
			return Conversation.completed(XMLSignatureContainer.createXMLSignatureContainer(document));
		} catch (Exception e) {
			// the document is left as it was
			rollback(parent, signatureId);
			// Failures never propagate; they are returned as a failed conversation.
			return Conversation.failed(e);
		}
	}
}

package de.obvara.security.method.xml.signature;

import de.obvara.security.algorithm.common.AlgorithmSpec;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.app.validation.xml.XmlSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.verification.X509DataKeySelector;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.yalf.api.Level;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.apache.xml.security.c14n.Canonicalizer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One XML signature (a ds:Signature element) of an {@link XMLSignatureContainer}.
 */
public class XMLSignatureEntry implements ISignatureEntry, IAdapterSupport {

	/**
	 * The signature algorithm OIDs of the XMLDSig signature method URIs.
	 */
	private static final Map<String, String> SIGNATURE_METHODS = new HashMap<>();

	static {
		SIGNATURE_METHODS.put("http://www.w3.org/2000/09/xmldsig#rsa-sha1", //$NON-NLS-1$
				SignatureAlgorithm.OID_sha1WithRSAEncryption);
		SIGNATURE_METHODS.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", //$NON-NLS-1$
				SignatureAlgorithm.OID_sha256WithRSAEncryption);
		SIGNATURE_METHODS.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384", //$NON-NLS-1$
				SignatureAlgorithm.OID_sha384WithRSAEncryption);
		SIGNATURE_METHODS.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", //$NON-NLS-1$
				SignatureAlgorithm.OID_sha512WithRSAEncryption);
		SIGNATURE_METHODS.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1", //$NON-NLS-1$
				SignatureAlgorithm.OID_ecdsaWithSHA1);
		SIGNATURE_METHODS.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256", //$NON-NLS-1$
				SignatureAlgorithm.OID_ecdsaWithSHA256);
		SIGNATURE_METHODS.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384", //$NON-NLS-1$
				SignatureAlgorithm.OID_ecdsaWithSHA384);
		SIGNATURE_METHODS.put("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512", //$NON-NLS-1$
				SignatureAlgorithm.OID_ecdsaWithSHA512);
	}

	private final IAttributeSupport attributeSupport = new AttributeMap();

	private List<IX509PublicKeyCertificate> certificates;

	private final XMLSignatureContainer container;

	private final Element signatureElement;

	private XMLSignature xmlSignature;

	public XMLSignatureEntry(XMLSignatureContainer container, Element signatureElement) {
		super();
		this.container = container;
		this.signatureElement = signatureElement;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getAdapter(Class<T> adaptableClass) {
		if (adaptableClass == ISignatureEntryValidator.class) {
			return (T) new XmlSignatureEntryValidator();
		}
		if (adaptableClass == ISignatureContainerEntryDefaultStateFactory.class) {
			return (T) new SignatureEntryDefaultStateFactory();
		}
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		if (getCertificates().size() > 1) {
			return new ArrayList<>(getCertificates().subList(1, getCertificates().size()));
		}
		return Collections.emptyList();
	}

	@Override
	public final Object getAttribute(Object name) {
		return attributeSupport.getAttribute(name);
	}

	/**
	 * The certificates of the KeyInfo, the signer's first.
	 */
	public List<IX509PublicKeyCertificate> getCertificates() {
		if (certificates == null) {
			certificates = Collections.emptyList();
			if (getXmlSignature() != null) {
				try {
					KeySelectorResult result = new X509DataKeySelector().select(getXmlSignature().getKeyInfo(),
							null, null, null);
					certificates = ((X509DataKeySelector.CertificateChainResult) result).getCertificates();
				} catch (KeySelectorException e) {
					// no certificates
				}
			}
		}
		return certificates;
	}

	public XMLSignatureContainer getContainer() {
		return container;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public Date getCreationDate() {
		return getSigningTime();
	}

	@Override
	public AlgorithmSpec<DigestAlgorithm> getHashAlgorithmSpec() {
		AlgorithmSpec<SignatureAlgorithm> signatureSpec = getSignatureAlgorithmSpec();
		if (signatureSpec == null) {
			return null;
		}
		return new AlgorithmSpec<DigestAlgorithm>(signatureSpec.getAlgorithm().getDigestAlgorithm());
	}

	@Override
	public String getLocation() {
		return null;
	}

	@Override
	public String getReason() {
		return null;
	}

	@Override
	public AlgorithmSpec<SignatureAlgorithm> getSignatureAlgorithmSpec() {
		String oid = SIGNATURE_METHODS.get(getSignatureMethod());
		SignatureAlgorithm algorithm = oid == null ? null : SignatureAlgorithm.lookupAlgorithm(oid);
		if (algorithm == null) {
			return null;
		}
		return new AlgorithmSpec<SignatureAlgorithm>(algorithm);
	}

	@Override
	public ISignatureContainer getSignatureContainer() {
		return container;
	}

	public Element getSignatureElement() {
		return signatureElement;
	}

	/**
	 * The decoded signature value.
	 */
	@Override
	public byte[] getSignatureEncoded() {
		Element value = getSignatureValueElement();
		if (value == null) {
			return null;
		}
		return Base64.getMimeDecoder().decode(value.getTextContent().trim());
	}

	/**
	 * The Id of the signature element, or null.
	 */
	public String getSignatureId() {
		String id = signatureElement.getAttribute("Id"); //$NON-NLS-1$
		return id.isEmpty() ? null : id;
	}

	/**
	 * The algorithm URI of the signature method, "" without one.
	 */
	public String getSignatureMethod() {
		NodeList methods = signatureElement.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureMethod"); //$NON-NLS-1$
		if (methods.getLength() == 0) {
			return ""; //$NON-NLS-1$
		}
		return ((Element) methods.item(0)).getAttribute("Algorithm"); //$NON-NLS-1$
	}

	private Element getSignatureValueElement() {
		NodeList values = signatureElement.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue"); //$NON-NLS-1$
		return (Element) values.item(0);
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	/**
	 * The document a detached signature refers to, if known.
	 */
	public ILocator getSignedDocument() {
		return container == null ? null : container.getExternalSignedDataLocator();
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() {
		if (getCertificates().isEmpty()) {
			return null;
		}
		return getCertificates().get(0);
	}

	/**
	 * The XAdES signing time of the signed properties, or null.
	 */
	@Override
	public Date getSigningTime() {
		NodeList times = signatureElement.getElementsByTagNameNS(XMLSignatureContainerBuilder.XADES_NS,
				"SigningTime"); //$NON-NLS-1$
		if (times.getLength() == 0) {
			return null;
		}
		String text = times.item(0).getTextContent().trim();
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX"); //$NON-NLS-1$
			format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
			return format.parse(text);
		} catch (ParseException e) {
			PACKAGE.Log.log(Level.WARN, "invalid SigningTime: " + text); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * The canonical ds:SignatureValue element, which a XAdES signature timestamp covers.
	 */
	@Override
	public byte[] getTimestampInput() {
		Element value = getSignatureValueElement();
		if (value == null) {
			return null;
		}
		try {
			org.apache.xml.security.Init.init();
			return Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS)
					.canonicalizeSubtree(value);
		} catch (Exception e) {
			PACKAGE.Log.log(Level.WARN, "can't canonicalize SignatureValue", e); //$NON-NLS-1$
			return null;
		}
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		return EmptyAttributeMap.INSTANCE;
	}

	/**
	 * The unmarshalled signature; null if the element is no valid XML signature.
	 */
	protected XMLSignature getXmlSignature() {
		if (xmlSignature == null) {
			DOMValidateContext context = new DOMValidateContext(new X509DataKeySelector(), signatureElement);
			try {
				xmlSignature = XMLSignatureContainer.getXmlSignatureFactory().unmarshalXMLSignature(context);
			} catch (MarshalException e) {
				PACKAGE.Log.log(Level.WARN, "Couldn't parse signature element: " + e.getLocalizedMessage(), e); //$NON-NLS-1$
			}
		}
		return xmlSignature;
	}

	/**
	 * The XPath to the signature element, "/root/.../ds:Signature[@Id="..."]", or with the index
	 * among preceding signature siblings when it has no Id.
	 */
	public String getXPathToSignatureNode() {
		StringBuilder sb = new StringBuilder("/"); //$NON-NLS-1$
		sb.append(signatureElement.getNodeName());
		Node parent = signatureElement;
		while ((parent = parent.getParentNode()) != null && parent != signatureElement.getOwnerDocument()) {
			sb.insert(0, parent.getNodeName());
			sb.insert(0, "/"); //$NON-NLS-1$
		}
		if (getSignatureId() != null) {
			sb.append("[@Id=\"").append(getSignatureId()).append("\"]"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			int i = 1;
			Node current = signatureElement;
			while ((current = current.getPreviousSibling()) != null) {
				if ("signature".equalsIgnoreCase(current.getLocalName())) { //$NON-NLS-1$
					++i;
				}
			}
			sb.append("[").append(i).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return sb.toString();
	}

	@Override
	public final Object removeAttribute(Object name) {
		return attributeSupport.removeAttribute(name);
	}

	@Override
	public final Object setAttribute(Object name, Object value) {
		return attributeSupport.setAttribute(name, value);
	}
}

/*
 * Wraps one XML signature element of an XMLSignatureContainer and answers signature-entry queries
 * about it. The element is unmarshalled on first use through getXmlSignature. That result feeds
 * two lazily cached values: the certificate list, taken from KeyInfo via X509DataKeySelector, and
 * the qualifying properties, found by following SignedInfo references to a SignedProperties
 * element and taking its parent. Signed and unsigned attributes and the signing time are read from
 * those qualifying properties. Algorithm names are derived from the SignatureMethod Algorithm URI,
 * which is read directly from the DOM.
 */
package de.obvara.security.method.xml.verification;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.validation.ISignatureContainerEntryDefaultStateFactory;
import de.obvara.security.app.validation.ISignatureContainerEntryExtender;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.common.SignatureEntryDefaultStateFactory;
import de.obvara.security.app.validation.xml.XmlSignatureEntryValidator;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.method.xml.attributes.AttributesFilter;
import de.obvara.security.method.xml.attributes.QualifyingProperties;
import de.obvara.security.oid.OIDTools;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.signature.attribute.EmptyAttributeMap;
import de.obvara.security.signature.attribute.IAttributeMap;
import de.obvara.security.signature.attribute.ISigningTimeAttribute;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.attribute.AttributeMap;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;

import org.apache.jcp.xml.dsig.internal.dom.Utils;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.signature.XMLSignatureInput;
import org.apache.xml.security.utils.IdResolver;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The instance of an SignatureEntry provides the capability to verify the
 * signature.
 * <p>
 * Implement IAdapterSupport to enable different strategies for signature
 * validation.
 */
public class XMLSignatureEntry implements ISignatureEntry, IAdapterSupport {

	/**
	 * A Reference in a SignedProperties signature element to identify the signed
	 * properties (according to XMLDSig).
	 * <p>
	 * {@link XMLSignature#getSignedInfo()}.{@link javax.xml.crypto.dsig.SignedInfo#getReferences()}.
	 */
	public static final String REFERENCE_TYPE_SIGNEDPROPERTIES_132 = "http://uri.etsi.org/01903/v1.3.2#SignedProperties";

	/**
	 * Older namespace form of the SignedProperties reference type; isReferenceTypeSignedProperties
	 * accepts either constant.
	 */
	public static final String REFERENCE_TYPE_SIGNEDPROPERTIES = "http://uri.etsi.org/01903#SignedProperties";

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * Per-entry free-form attributes behind the final getAttribute, setAttribute and
	 * removeAttribute delegates.
	 */
	private final IAttributeSupport attributeSupport = new AttributeMap();

	private final XMLSignatureContainer container;

	private final Element signatureElement;

	/**
	 * Filled lazily by getQualifyingProperties; it stays null and is searched again on each call
	 * when no reference leads to a SignedProperties element.
	 */
	private QualifyingProperties qualifyingProperties;

	/**
	 * Filled lazily by getCertificates; index 0 is treated as the signer certificate and the rest
	 * as additional certificates.
	 */
	private List<IX509PublicKeyCertificate> certificates;

	/**
	 * Unmarshalled lazily; if unmarshalling fails it stays null, so later calls try again and
	 * callers must handle null.
	 */
	private XMLSignature xmlSignature;

	public XMLSignatureEntry(XMLSignatureContainer container, Element signatureElement) {
		super();
		this.container = container;
		this.signatureElement = signatureElement;
	}

	/**
	 * Unlike getSignedPropertiesElement, this only resolves the element the
	 * reference points to, without checking whether it is a SignedProperties
	 * element.
	 * 
	 * @param reference The reference that might point to the signedProperties
	 * @return The referenced element if found or null
	 */
	private Element basicGetSignedPropertiesElement(Reference reference) {
		// Only same-document references qualify; e.g. "#sp1" yields id "sp1", while an external
		// URI returns null at once.
		String uri = reference.getURI();
		if (!Utils.sameDocumentURI(uri)) {
			return null;
		}

		String id = Utils.parseIdFromSameDocumentURI(uri);
		// A same-document URI without an id, such as a whole-document reference, has nothing to
		// resolve.
		if (id == null)
			return null;

		// The lookup runs over the whole owner document, so the referenced element need not lie
		// inside the Signature element.
		Element descendantElement = IdResolver.getElementById(signatureElement.getOwnerDocument(), id);
		if (descendantElement == null)
			return null;

		return descendantElement;
	}

	private void checkQualifyingPropertiesTarget(Element qualifyingPropsElement) {
		// getAttribute returns an empty string when Target is absent, which counts as a
		// same-document URI without an id.
		String target = qualifyingPropsElement.getAttribute("Target");
		if (!Utils.sameDocumentURI(target)) {
			return;
		}
		String targetId = Utils.parseIdFromSameDocumentURI(target);
		if (targetId != null && !targetId.equals(getSignatureId())) {
			// TODO exception or not?
		}
	}

	/**
	 * Reports whether any SignedInfo reference carries the XMLDSig Manifest type; an unparseable
	 * signature yields false.
	 */
	public boolean containsManifests() {
		if (getXmlSignature() == null) {
			return false;
		}
		List<Reference> references = getXmlSignature().getSignedInfo().getReferences();
		for (Reference reference : references) {
			if ("http://www.w3.org/2000/09/xmldsig#Manifest".equals(reference.getType()))
				return true;
		}
		return false;
	}

	private DOMValidateContext createValidateContext() {
		// The key selector resolves the key from X509Data, and the Signature element is the node
		// that unmarshalXMLSignature starts from.
		return new DOMValidateContext(new X509DataKeySelector(), signatureElement);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getAdapter(Class<T> adaptableClass) {
		// Each request gets a fresh helper instance; any class other than the three listed yields
		// null.
		if (adaptableClass == ISignatureEntryValidator.class)
			return (T) new XmlSignatureEntryValidator();
		if (adaptableClass == ISignatureContainerEntryDefaultStateFactory.class)
			return (T) new SignatureEntryDefaultStateFactory();
		if (adaptableClass == ISignatureContainerEntryExtender.class)
			return (T) new XMLValidationDataExtender();
		return null;
	}

	@Override
	public List<IX509PublicKeyCertificate> getAdditionalCertificates() {
		// Everything after the signer certificate; e.g. with three certificates this returns a new
		// list of positions 1 and 2, and with zero or one certificate an empty immutable list.
		if (getCertificates().size() > 1) {
			return new ArrayList<IX509PublicKeyCertificate>(getCertificates().subList(1, getCertificates().size()));
		}
		return Collections.emptyList();
	}

	@Override
	public final Object getAttribute(Object name) {
		return attributeSupport.getAttribute(name);
	}

	@Override
	public List<IX509PublicKeyCertificate> getCertificates() {
		if (certificates == null)
			certificates = initCertificates();
		return certificates;
	}

	@Override
	public XMLSignatureContainer getContainer() {
		return container;
	}

	@Override
	public String getContentType() {
		return null;
	}

	@Override
	public Date getCreationTime() {
		// The creation time is the signed signing time, so it is null when the qualifying
		// properties carry none.
		return getSigningTime();
	}

	/**
	 * @deprecated Use {@link #getHashAlgorithmName()}
	 */
	@Override
	@Deprecated
	public String getDigestAlgorithmName() {
		return getHashAlgorithmName();
	}

	/**
	 * The encoding scheme (Asn.1, DPKI, ...) used for this signature.
	 * <p>
	 * If no signature method is available, "unknown" is returned.
	 * 
	 * @return The ENC name.
	 */
	@Override
	public String getEncodingScheme() {
		// An empty or missing SignatureMethod Algorithm maps to "unknown"; any other URI goes to
		// the OID-to-XML name table.
		String uriSignatureMethod = getSignatureAlgorithmName();
		if (StringTools.isEmpty(uriSignatureMethod))
			return "unknown";
		return OIDTools.OID2XMLNameMap.getEncodingScheme(uriSignatureMethod);
	}

	@Override
	public String getEncryptionAlgorithmName() {
		String uriSignatureMethod = getSignatureAlgorithmName();
		if (StringTools.isEmpty(uriSignatureMethod))
			return "unknown";
		return OIDTools.OID2XMLNameMap.getEncryptionAlgorithm(uriSignatureMethod);
	}

	@Override
	public String getHashAlgorithmName() {
		// Two lookups are chained: the SignatureMethod URI is mapped to a signature OID, and that
		// OID to a hash algorithm name; a miss at either step, or an empty URI, gives "unknown".
		String uriSignatureMethod = getSignatureAlgorithmName();
		if (!StringTools.isEmpty(uriSignatureMethod)) {
			Optional<String> omechanism = OIDTools.OID2XMLNameMap.getOIDForSignatureMethod(uriSignatureMethod);
			if (omechanism.isPresent()) {
				String algorithmName = SignatureAlgorithm.getHashAlgorithmName(omechanism.get());
				if (algorithmName != null) {
					return algorithmName;
				}
			}
		}
		return "unknown";
	}

	@Override
	public Object getImpl() {
		// The parsed XMLSignature object, which is null when the element cannot be unmarshalled.
		return getXmlSignature();
	}

	@Override
	public String getLocation() {
		return null;
	}

	public QualifyingProperties getQualifyingProperties() {
		if (qualifyingProperties == null)
			qualifyingProperties = initQualifyingProperties();
		return qualifyingProperties;
	}

	private Element getQualifyingPropertiesElement(Reference reference) {
		Element signedPropertiesElement = getSignedPropertiesElement(reference);
		if (signedPropertiesElement == null) {
			return null;
		}
		// The parent of SignedProperties is taken as the QualifyingProperties element and cast to
		// Element without a name check.
		return (Element) signedPropertiesElement.getParentNode();
	}

	@Override
	public String getReason() {
		return null;
	}

	public String getSignatureAlgorithmName() {
		// Read straight from the DOM rather than from the unmarshalled signature, so this still
		// works when unmarshalling failed; an absent element or attribute gives "".
		Element signatureMethodElement = DOMTools.getElement(getSignatureElement(), "SignatureMethod");
		if (signatureMethodElement != null) {
			String algorithm = DOMTools.getAttrString(signatureMethodElement, "Algorithm", "");
			return algorithm;
		}
		return "";
	}

	/**
	 * Returns the signature bytes in canonical format.
	 * 
	 * @return The signature bytes.
	 */
	@Override
	public byte[] getSignatureBytes() {
		try {
			Element signatureValueElement = getSignatureValueElement();

			// XMLSignatureInput serializes the SignatureValue node with comments excluded; an I/O
			// or canonicalization failure is logged and null is returned.
			XMLSignatureInput xmlSignatureInput = new XMLSignatureInput(signatureValueElement);
			xmlSignatureInput.setExcludeComments(true);
			return xmlSignatureInput.getBytes();
		} catch (IOException ex) {
			Log.log(Level.SEVERE, "failed parsing element 'SignatureValue':" + ex.getLocalizedMessage(), ex);
		} catch (CanonicalizationException e) {
			Log.log(Level.SEVERE, "failed parsing element 'SignatureValue':" + e.getLocalizedMessage(), e);
		}
		return null;
	}

	public Element getSignatureElement() {
		return signatureElement;
	}

	/**
	 * Returns the Id of Signature.
	 * 
	 * @return Returns the Id of Signature.
	 */
	public String getSignatureId() {
		// The Id comes from the unmarshalled signature, so an element that cannot be unmarshalled
		// reports no Id here even if the DOM carries an Id attribute.
		if (getXmlSignature() != null) {
			return getXmlSignature().getId();
		}
		return null;
	}

	private Element getSignatureValueElement() {
		NodeList nodeList = signatureElement.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
				"SignatureValue");
		// Only the first SignatureValue descendant in the XMLDSig namespace is used.
		return (Element) nodeList.item(0);
	}

	@Override
	public IAttributeMap getSignedAttributes() {
		// Wraps the qualifying properties in the SignedProperties filter; without qualifying
		// properties the shared empty map is returned.
		if (getQualifyingProperties() != null) {
			return new AttributesFilter.SignedProperties(getQualifyingProperties());
		}
		return EmptyAttributeMap.INSTANCE;
	}

	@Override
	public IDigest getSignedContentDigest() {
		return null;
	}

	@Override
	public ILocator getSignedDocument() {
		// External signed data is reached through the container; an entry built without a
		// container has none.
		if (container == null)
			return null;
		return container.getExternalSignedDataLocator();
	}

	private Element getSignedPropertiesElement(Reference reference) {
		Element descendantElement = basicGetSignedPropertiesElement(reference);
		if (descendantElement == null)
			return null;

		// With a SignedProperties reference type, the resolved element is accepted without a name
		// check. Without that type, only an element named SignedProperties in the v1.3.2 namespace
		// is accepted, so a missing Type still works for that version.
		if (!isReferenceTypeSignedProperties(reference.getType())) {
			if ("http://uri.etsi.org/01903/v1.3.2#".equals(descendantElement.getNamespaceURI())
					&& "SignedProperties".equals(descendantElement.getLocalName()))
				return descendantElement; // reference type missing, but element is SignedProperties
			else
				return null;
		}
		return descendantElement;
	}

	@Override
	public IX509PublicKeyCertificate getSignerCertificate() {
		// The first certificate of the selected chain counts as the signer; an empty chain gives
		// null.
		if (!getCertificates().isEmpty()) {
			return getCertificates().get(0);
		}
		return null;
	}

	@Override
	public Date getSigningTime() {
		try {
			// The signing time is looked up by OID among the signed attributes; a missing
			// attribute gives null, and a parse failure is logged and also gives null.
			IAttributeMap signedAttributes = getSignedAttributes();
			ISigningTimeAttribute signingTimeAttribute = (ISigningTimeAttribute) signedAttributes
					.get("1.2.840.113549.1.9.5");
			if (signingTimeAttribute == null) {
				return null;
			}
			return signingTimeAttribute.getTime();
		} catch (IOException ex) {
			Log.log(Level.SEVERE, "failed parsing attribute 'SigningTime':" + ex.getLocalizedMessage(), ex);
		}
		return null;
	}

	@Override
	public IAttributeMap getUnsignedAttributes() {
		// Same lookup as getSignedAttributes, but through the UnsignedProperties filter.
		if (getQualifyingProperties() != null) {
			return new AttributesFilter.UnsignedProperties(getQualifyingProperties());
		}
		return EmptyAttributeMap.INSTANCE;
	}

	protected XMLSignature getXmlSignature() {
		if (xmlSignature == null) {
			DOMValidateContext valContext = createValidateContext();
			try {
				// The shared factory from XMLSignatureContainer unmarshals through the validate
				// context; a MarshalException is logged as a warning and leaves the field null.
				xmlSignature = XMLSignatureContainer.getXmlSignatureFactory().unmarshalXMLSignature(valContext);
			} catch (MarshalException e) {
				Log.log(Level.WARN, "Couldn't parse signature element:" + e.getLocalizedMessage(), e);
			}
		}
		return xmlSignature;
	}

	/**
	 * Returns the XPath to the signature element. If Id available, then
	 * "/DocumentElement/.../SignatureElement[@Id="SignatureId"]", otherwise
	 * "/DocumentElement/.../SignatureElement[x]", whereby x is one more than the
	 * number of preceding sibling signature elements.
	 * 
	 * @return The xPath to signature element.
	 */
	@Override
	public String getXPathToSignatureNode() {
		// The path is built bottom-up: it starts as "/" plus the element's node name, and each
		// ancestor's name and a "/" are inserted at the front until the document node is reached.
		// For example, a Signature element directly under root Doc with Id "S1" gives
		// /Doc/Signature[@Id="S1"].
		StringBuilder sb = new StringBuilder("/");
		// getNodeName keeps any prefix, so the step reads ds:Signature when the element is written
		// with a prefix.
		sb.append(signatureElement.getNodeName());
		Node parent = signatureElement;
		while ((parent = parent.getParentNode()) != signatureElement.getOwnerDocument()) {
			sb.insert(0, parent.getNodeName());
			sb.insert(0, "/");
		}
		if (getSignatureId() != null) {
			sb.append("[@Id=\"");
			sb.append(getSignatureId());
			sb.append("\"]");
		} else {
			// Without an Id a positional predicate is appended; e.g. two earlier sibling
			// signatures give [3].
			int i = 1;
			Node current = signatureElement;
			while ((current = current.getPreviousSibling()) != null) {
				// Preceding siblings named signature, in any case, are counted, so the index
				// starts at 1 for the first one, as XPath positions do.
				if ("signature".equalsIgnoreCase(current.getLocalName())) {
					++i;
				}
			}
			sb.append("[");
			sb.append(i);
			sb.append("]");
		}
		return sb.toString();
	}

	private List<IX509PublicKeyCertificate> initCertificates() {
		if (getXmlSignature() != null) {
			KeyInfo keyInfo = getXmlSignature().getKeyInfo();
			try {
				// The same X509DataKeySelector type used for validation gathers the certificate
				// chain from KeyInfo; a null result or a selection failure gives an empty list.
				KeySelectorResult result = new X509DataKeySelector().select(keyInfo, null, null, null);
				if (result != null) {
					return ((X509DataKeySelector.CertificateChainResult) result).getCertificates();
				}
			} catch (KeySelectorException ex) {
				return Collections.emptyList();
			}
		}
		return Collections.emptyList();
	}

	private QualifyingProperties initQualifyingProperties() {
		if (getXmlSignature() != null) {
			List<Reference> references = getXmlSignature().getSignedInfo().getReferences();
			// References are tried in SignedInfo order, and the first one that leads to a
			// SignedProperties element wins; later ones are ignored.
			for (Reference reference : references) {
				Element qualifyingPropertiesElement = getQualifyingPropertiesElement(reference);
				if (qualifyingPropertiesElement == null)
					continue;

				checkQualifyingPropertiesTarget(qualifyingPropertiesElement);
				return new QualifyingProperties(qualifyingPropertiesElement);
			}
		}
		return null;
	}

	private boolean isReferenceTypeSignedProperties(String refType) {
		// Accepts both known SignedProperties reference types; any other value, including null, is
		// rejected.
		return REFERENCE_TYPE_SIGNEDPROPERTIES.equals(refType)
				|| REFERENCE_TYPE_SIGNEDPROPERTIES_132.equals(refType);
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

package de.obvara.security.method.xml.spec;

import de.obvara.tools.documentation.Specification;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.string.StringTools;

import java.util.function.Supplier;

import org.etsi.uri._01903.v1_3.ObjectFactory;
import org.w3c.dom.Element;

/**
 * Auxiliary specification based methods for XAdES.
 * 
 * For certain operations, not all element right now may be implemented as
 * direct methods.
 * 
 */
public final class XAdESBaseline {

	@Specification(title = "ETSI_EN_319_132_1", description = "XAdES digital signatures; Part 1: Building blocks and XAdES baseline signatures", link = "https://www.etsi.org/deliver/etsi_en/319100_319199/31913201/")
	public static final String SPEC = "ETSI_EN_319_132_1";

	public static final String XMLNS_132_PREFIX = "xades132";

	public static final String XMLNS_132 = "http://uri.etsi.org/01903/v1.3.2#";

	public static final ObjectFactory OF_1_3 = new ObjectFactory();
	
	public static final String XMLNS_141_PREFIX = "xades141";

	public static final String XMLNS_141 = "http://uri.etsi.org/01903/v1.4.1#";

	public static final org.etsi.uri._01903.v1_4.ObjectFactory OF_1_4 = new org.etsi.uri._01903.v1_4.ObjectFactory();
	
	/**
	 * The root node containing qualifying properties
	 * 
	 * 
	 */
	public static final String EL_QUALIFYING_PROPERTIES = "QualifyingProperties";

	/**
	 * The root node containing signed properties (pointing to the real signed
	 * properties).
	 * 
	 * 
	 */
	public static final String EL_SIGNED_PROPERTIES = "SignedProperties";

	/**
	 * The root node containing signed signature properties.
	 * 
	 * 
	 */
	public static final String EL_SIGNED_SIGNATURE_PROPERTIES = "SignedSignatureProperties";

	/**
	 * The root node containing signed data object properties.
	 * 
	 * 
	 */
	public static final String EL_SIGNED_DATA_OBJECT_PROPERTIES = "SignedDataObjectProperties";

	/**
	 * The root node containing unsigned properties.
	 * 
	 * 
	 */
	public static final String EL_UNSIGNED_PROPERTIES = "UnsignedProperties";

	/**
	 * The root node containing unsigned signature properties.
	 * 
	 * 
	 */
	public static final String EL_UNSIGNED_SIGNATURE_PROPERTIES = "UnsignedSignatureProperties";

	/**
	 * The root node containing unsigned data object props.
	 * 
	 * 
	 */
	public static final String EL_UNSIGNED_DATA_OBJECT_PROPERTIES = "UnsignedDataObjectProperties";

	/**
	 * The reference in a (qualifying) property, typically "QualifyingProperties"
	 * 
	 */
	public static final String ATTR_TARGET = "Target";

	/**
	 * The Id in a (qualifying) property, typically "SignedProperties"
	 * 
	 */
	public static final String ATTR_ID = "Id";

	/**
	 * The element holding an unsigned signature timestamp
	 * 
	 * 
	 */
	public static final String EL_SIGNATURE_TIME_STAMP = "SignatureTimeStamp";

	/**
	 * The element holding the signature value
	 * 
	 * 
	 */
	public static final String EL_SIGNATURE_VALUE = "SignatureValue";

	/**
	 * The element holding the signature.
	 * 
	 * 
	 */
	public static final String EL_SIGNATURE = "Signature";

	/**
	 * The element holding the signing certificate.
	 */
	public static final String EL_SIGNING_CERTIFICATE_V2 = "SigningCertificateV2";

	/**
	 * The certificate
	 * 
	 */
	public static final String EL_CERT = "Cert";

	/**
	 * The element containing the digest of the certificate.
	 * 
	 * 
	 */
	public static final String EL_CERT_DIGEST = "CertDigest";

	/**
	 * The (attribute) element holding the DER encoding.
	 * 
	 * 
	 */
	public static final String ATTR_ENCODING = "Encoding";

	/**
	 * The attribute value for DER encoding.
	 * 
	 * 
	 */
	public static final String ATTR_ENCODING_VALUE_DER = "http://uri.etsi.org/01903/v1.2.2#DER";

	/**
	 * The element containing the element with all signed data objects.
	 * 
	 * 
	 */
	public static final String EL_ALL_SIGNED_DATA_OBJECTS = "AllSignedDataObjects";

	/**
	 * The element holding the commitment type identifier
	 * 
	 * 
	 */
	public static final String EL_COMMITMENT_TYPE_ID = "CommitmentTypeId";

	/**
	 * The element containing the commitment type.
	 * 
	 * 
	 */
	public static final String EL_COMMITMENT_TYPE_INDICATION = "CommitmentTypeIndication";

	/**
	 * The element containing the signature policy qualifier.
	 * 
	 * 
	 */
	public static final String EL_SIG_POLICY_QUALIFIER = "SigPolicyQualifier";

	/**
	 * The element containing the signature policy qualifiers.
	 * 
	 * 
	 */
	public static final String EL_SIG_POLICY_QUALIFIERS = "SigPolicyQualifiers";

	/**
	 * The element containing the signature policy identifier.
	 * 
	 * 
	 */
	public static final String EL_SIG_POLICY_ID = "SigPolicyId";

	public static final String EL_SIGNATURE_POLICY_ID = "SignaturePolicyId";

	public static final String EL_CERTIFIED_ROLES = "CertifiedRoles";

	public static final String EL_SIGNER_ROLE = "SignerRole";

	public static final String EL_SIGNATURE_POLICY_IMPLIED = "SignaturePolicyImplied";

	public static final String EL_SIGNATURE_POLICY_IDENTIFIER = "SignaturePolicyIdentifier";

	public static final String EL_SIG_POLICY_HASH = "SigPolicyHash";

	public static final String EL_X509_ATTRIBUTE_CERTIFICATE = "X509AttributeCertificate";

	public static final String EL_CERTIFIED_ROLE = "CertifiedRole";

	public static final String EL_CERTIFIED_ROLES_V2 = "CertifiedRolesV2";

	public static final String EL_SIGNER_ROLE_V2 = "SignerRoleV2";

	public static final String EL_SIGNING_CERTIFICATE = "SigningCertificate";

	/**
	 * Returns a memoizing lookup for the first XAdES 1.3.2 descendant named localName, searched at
	 * any depth under the parent, not only direct children.
	 */
	protected static Supplier<Element> getExistingSupplier(
			Supplier<Element> parentSupplier, String localName) {
		return new Supplier<Element>() {
			Element properties = null;

			@Override
			public Element get() {
				// A null result is not cached, so every call repeats the search until the element
				// exists.
				if (properties == null) {
					Element parent = parentSupplier.get();
					// item(0) is null when no match exists, and the supplier then returns null.
					properties = (Element) parent.getElementsByTagNameNS(
							XAdESBaseline.XMLNS_132, localName).item(0);
				}
				return properties;
			}
		};
	}

	/**
	 * Returns a memoizing supplier that finds or creates the named child on first use, so merely
	 * building it leaves the DOM untouched.
	 */
	protected static Supplier<Element> getLazySupplier(
			Supplier<Element> parentSupplier, String localName, String id) {
		return new Supplier<Element>() {
			Element properties = null;

			@Override
			public Element get() {
				if (properties == null) {
					Element parent = parentSupplier.get();
					String namespaceURI = XAdESBaseline.XMLNS_132;
					// Reusing an in-scope prefix avoids redeclaring the namespace; "xades132" is
					// used only when none is bound.
					String prefix = parent.lookupPrefix(namespaceURI);
					properties = DOMTools.getOrCreateChild(
							parent,
							namespaceURI,
							(prefix != null) ? prefix
									: XAdESBaseline.XMLNS_132_PREFIX, localName);
					// The Id is set only when non-empty, and only on the first call, when the
					// element is found or created; it is then registered as an ID attribute.
					if (!StringTools.isEmpty(id)) {
						DOMTools.setIdAttribute(properties, ATTR_ID, id);
					}
				}
				return properties;
			}
		};
	}

	/**
	 * Qualifying properties are looked up, never created, so this supplier may yield null.
	 */
	public static Supplier<Element> getQualifyingPropertiesSupplier(
			Supplier<Element> parentSupplier) {
		return getExistingSupplier(parentSupplier, EL_QUALIFYING_PROPERTIES);
	}
	
	public static Supplier<Element> getSignedDataObjectPropertiesSupplier(
			Supplier<Element> parentSupplier, String id) {
		return getLazySupplier(parentSupplier, EL_SIGNED_DATA_OBJECT_PROPERTIES,
				id);
	}

	public static Supplier<Element> getSignedPropertiesSupplier(
			Supplier<Element> parentSupplier, String id) {
		return getLazySupplier(parentSupplier, EL_SIGNED_PROPERTIES, id);
	}

	public static Supplier<Element> getSignedSignaturePropertiesSupplier(
			Supplier<Element> parentSupplier, String id) {
		return getLazySupplier(parentSupplier, EL_SIGNED_SIGNATURE_PROPERTIES,
				id);
	}

	public static Supplier<Element> getUnsignedDataObjectPropertiesSupplier(
			Supplier<Element> parentSupplier, String id) {
		return getLazySupplier(parentSupplier,
				EL_UNSIGNED_DATA_OBJECT_PROPERTIES, id);
	}

	public static Supplier<Element> getUnsignedPropertiesSupplier(
			Supplier<Element> parentSupplier, String id) {
		return getLazySupplier(parentSupplier, EL_UNSIGNED_PROPERTIES, id);
	}

	public static Supplier<Element> getUnsignedSignaturePropertiesSupplier(
			Supplier<Element> parentSupplier, String id) {
		return getLazySupplier(parentSupplier,
				EL_UNSIGNED_SIGNATURE_PROPERTIES, id);
	}

	private XAdESBaseline() {
		// prevent direct instantiation
	}
}

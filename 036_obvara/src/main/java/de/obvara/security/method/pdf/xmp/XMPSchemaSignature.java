package de.obvara.security.method.pdf.xmp;

import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;

import org.cyvitro.xmp.XMPMetadata;
import org.w3c.dom.Element;

/**
 * Metadata schema definition for signature data.
 */
public class XMPSchemaSignature extends XMPSchemaBase {

	public static final String DEFAULT_NAMESPACE_PREFIX = "issign";

	/**
	 * The prefix can vary in existing documents. This URI identifies the schema, both for the
	 * namespace mapping and for the PDF/A check.
	 */
	public static final String NAMESPACE_URI = "http://signature-vendor.example/signature/1.0";

	public static final String DESCRIPTION = "Signature data";

	private static final Collection<XMPPropertyDefinition> PROPERTY_DEFINITIONS = Collections.unmodifiableList(
			Arrays.asList(
					new XMPPropertyDefinition("signatureData", "Text", "external",
							"Base64 encoded data that describes the signature")));

	/**
	 * Create a schema object from an existing element.
	 *
	 * @param element
	 *          The node containing the schema.
	 * @param namespacePrefix
	 *          The prefix for the namespace for the schema.
	 */
	public XMPSchemaSignature(Element element, String namespacePrefix) {
		super(element, namespacePrefix, NAMESPACE_URI, DESCRIPTION,
				PROPERTY_DEFINITIONS);
	}

	/**
	 * Create a new schema.
	 *
	 * @param parent
	 *          The parent metadata.
	 */
	public XMPSchemaSignature(XMPMetadata parent) {
		super(parent, DEFAULT_NAMESPACE_PREFIX, NAMESPACE_URI, DESCRIPTION, PROPERTY_DEFINITIONS);
	}

	/**
	 * Get the signature data this schema contains.
	 *
	 * @return the signature data
	 */
	public byte[] getSignatureData() {
		// If the property is absent, data is null and decoding throws NullPointerException. Bad
		// Base64 throws IllegalArgumentException.
		String data = getTextProperty(prefix + ":signatureData");

		return Base64.getDecoder().decode(data);
	}

	/**
	 * Set the signature data this schema contains.
	 *
	 * @param data the signature data
	 */
	public void setSignatureData(byte[] data) {
		// Data is stored as standard Base64 text, to match the Text value type declared for
		// signatureData.
		String base64 = Base64.getEncoder().encodeToString(data);

		setTextProperty(prefix + ":signatureData", base64);
	}
}

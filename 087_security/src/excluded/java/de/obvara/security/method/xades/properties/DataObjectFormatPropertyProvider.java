/*
 * Holds five optional strings set through setters and, on marshal, writes them as one XAdES
 * DataObjectFormat element under the supplied parent. Marshal reads the fields at call time, so
 * the setters must run before it. It checks the object reference first, then creates the element
 * with its ObjectReference attribute, then appends each optional child only when its string is
 * non-empty. The identifier child is filled by the shared XAdESMarshaller rather than written as
 * plain text.
 */
package de.obvara.security.method.xades.properties;

import de.obvara.security.method.xades.marshalling.XAdESMarshaller;
import de.obvara.tools.dom.DOMTools;
import de.obvara.tools.string.StringTools;

import java.util.function.Supplier;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.XMLSignatureFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes DataObjectFormat for one signed object. ObjectReference is mandatory; the other children
 * are optional and skipped when null or empty.
 */
public class DataObjectFormatPropertyProvider extends SignedPropertyProvider {

	private String description;

	private String objectIdentifier;

	private String mimeType;

	private String encoding;

	/**
	 * Required: marshal throws IllegalArgumentException when this is null or empty.
	 */
	private String objectReference;

	public String getDescription() {
		return description;
	}

	public String getEncoding() {
		return encoding;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getObjectIdentifier() {
		return objectIdentifier;
	}

	public String getObjectReference() {
		return objectReference;
	}

	@Override
	public boolean isSignatureProperty() {
		// Returns false, while the CertificateValues and RevocationValues encoders return true.
		return false;
	}

	@Override
	public void marshal(XMLSignatureFactory signatureFactory, XMLCryptoContext context,
			Supplier<Node> parent) throws MarshalException {

		// Fails before any element is created, so a missing reference never leaves a partial
		// DataObjectFormat in the parent.
		if (StringTools.isEmpty(getObjectReference())) {
			throw new IllegalArgumentException("object reference is required");
		}
		// The parent supplier is only called after the reference check passes, so a failing call
		// never touches it.
		Element dataFormatObjectElement = DOMTools.createChild(context, parent.get(),
				"http://uri.etsi.org/01903/v1.3.2#", "DataObjectFormat");
		dataFormatObjectElement.setAttribute("ObjectReference", getObjectReference());

		// Children are added in the order Description, ObjectIdentifier, MimeType, Encoding. Keep
		// this order when adding or moving fields.
		if (!StringTools.isEmpty(getDescription())) {
			Element descriptionElement = DOMTools.createChild(context, dataFormatObjectElement,
					"http://uri.etsi.org/01903/v1.3.2#", "Description");
			descriptionElement.setTextContent(getDescription());
		}

		if (!StringTools.isEmpty(getObjectIdentifier())) {
			Element objectIdentifierElement = DOMTools.createChild(context,
					dataFormatObjectElement, "http://uri.etsi.org/01903/v1.3.2#", "ObjectIdentifier");
			// Writes an Identifier child inside ObjectIdentifier: for example "1.2.3" becomes
			// urn:oid:1.2.3 with Qualifier OIDAsURN, and a mapped commitment OID becomes its ETSI
			// URI.
			XAdESMarshaller.get().marshalObjectIdentifierType(context, objectIdentifierElement,
					getObjectIdentifier());
		}
		if (!StringTools.isEmpty(getMimeType())) {
			Element mimeTypeElement = DOMTools.createChild(context, dataFormatObjectElement,
					"http://uri.etsi.org/01903/v1.3.2#", "MimeType");
			// MimeType and Encoding are copied verbatim, with no format check.
			mimeTypeElement.setTextContent(getMimeType());
		}
		if (!StringTools.isEmpty(getEncoding())) {
			Element encodingElement = DOMTools.createChild(context, dataFormatObjectElement,
					"http://uri.etsi.org/01903/v1.3.2#", "Encoding");
			encodingElement.setTextContent(getEncoding());
		}
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setObjectIdentifier(String objectIdentifier) {
		this.objectIdentifier = objectIdentifier;
	}

	public void setObjectReference(String objectReference) {
		this.objectReference = objectReference;
	}

}

package de.obvara.security.method.xml.signature;

import de.obvara.security.method.xml.verification.DocumentScopeURIDereferencer;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorTools;

import java.net.URI;
import java.util.Base64;
import java.util.Collections;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;

import org.w3c.dom.Text;

/**
 * A document signed as binary data: either referenced by its name beside the signature, or
 * embedded base64 encoded in an object of the signature.
 */
public class BinaryDocumentTarget implements ISignatureTarget {

	private boolean embed;

	private final ILocator locator;

	private String mimeType;

	public BinaryDocumentTarget(ILocator locator) {
		super();
		this.locator = locator;
	}

	/**
	 * Call this only while the builder is signing, because the builder creates its object list and
	 * dereferencer chain only then.
	 */
	@Override
	public Reference createReference(XMLSignatureContainerBuilder builder) throws Exception {
		// Embedded content is stored as base64 text, and the base64 transform decodes it again, so
		// the digest covers the document bytes rather than their encoded text.
		if (isEmbed()) {
			String id = builder.getNextUniqueId("Object"); //$NON-NLS-1$
			// The MIME encoder breaks lines every 76 characters; base64 decoding ignores the line
			// breaks, so the digest is unaffected.
			String encoded = Base64.getMimeEncoder().encodeToString(LocatorTools.getBytes(getLocator()));
			Text content = builder.getDocument().createTextNode(encoded);
			// The object Id is the target of the "#" reference below, so both must use the same
			// generated value.
			XMLObject object = builder.getSignatureFactory().newXMLObject(
					Collections.singletonList(new DOMStructure(content)), id, getMimeType(),
					"http://www.w3.org/2000/09/xmldsig#base64"); //$NON-NLS-1$
			builder.addXMLObject(object);
			Transform base64 = builder.getSignatureFactory().newTransform(Transform.BASE64,
					(TransformParameterSpec) null);
			return builder.getSignatureFactory().newReference("#" + id, builder.getDigestMethod(), //$NON-NLS-1$
					Collections.singletonList(base64), null, null);
		}
		// the document is referenced by its name relative to the signature
		builder.addDereferencer(new DocumentScopeURIDereferencer(getLocator()));
		// The multi-argument URI constructor quotes illegal characters, so a name "a b.pdf"
		// becomes "a%20b.pdf"; the dereferencer registered above resolves it against the locator.
		return builder.getSignatureFactory().newReference(
				new URI(null, null, getLocator().getTypedName(), null).toString(),
				builder.getDigestMethod());
	}

	public ILocator getLocator() {
		return locator;
	}

	public String getMimeType() {
		return mimeType;
	}

	public boolean isEmbed() {
		return embed;
	}

	public void setEmbed(boolean embed) {
		this.embed = embed;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}

package de.obvara.security.method.cms.asn1;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.IASN1Decoder;
import de.obvara.security.method.cms.attribute.decoder.WellKnownAttributes;
import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeDecoder;

import java.io.IOException;

/**
 * Decoder for {@link Attribute}
 * <p>
 * The attribute hierarchy within the CMS-AdES Signature is modeled as:
 * 
 * <pre>
 * {@literal 
 * Attributes
 * :
 * +-- AttributeType (one)
 * :
 * +-- AttributeValue (one or more SET-OF values)
 *   :
 *   +-- SigningCertificate
 * }  
 * </pre>
 * 
 * 
 * @See {@link Attribute}
 */
public class AttributeDecoder implements IASN1Decoder<IAttribute, Attribute> {

	public AttributeDecoder() {
		super();
	}

	@Override
	public IAttribute decode(Attribute object) throws IOException {
		// The attribute type OID is the only key used to pick a decoder; the value itself is not
		// inspected here.
		String oid = object.getAttrType();
		IAttributeDecoder decoder = this.lookupDecoder(object, oid);
		// An unknown OID is an error here rather than a fallback to a generic decoder, so callers
		// see an IOException for any type not registered.
		if (decoder == null) {
			throw new IOException("No decoder available for Attribute with type "
					+ oid);
		}
		return decoder.decodeAttribute(object);
	}

	/**
	 * Lookup the specific decoder for this object/oid combination.
	 * 
	 * 
	 * @param object
	 * @param oid
	 * @return
	 */
	protected IAttributeDecoder lookupDecoder(Attribute object, String oid) {
		// Subclasses may override to consult the Attribute object as well; this default ignores it
		// and asks only the well-known registry.
		IAttributeDecoder decoder = WellKnownAttributes.get().lookupDecoder(oid);
		if (decoder != null) {
			return decoder;
		}
		return null;
	}
}

/*
 * Adapts a CMS attribute list to the attribute-map interface by looking entries up by type OID. An
 * entry is decoded into an attribute object only when get asks for it, so contains and getOIDs
 * never decode.
 */
package de.obvara.security.method.cms.signature;

import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.x509.attr.Attributes;
import de.obvara.security.signature.attribute.IAttribute;
import de.obvara.security.signature.attribute.IAttributeMap;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class AttributeMap implements IAttributeMap {

	private final Attributes cmsAttributes;

	public AttributeMap(Attributes cmsAttributes) {
		assert cmsAttributes != null;
		this.cmsAttributes = cmsAttributes;
	}

	public boolean contains(String oid) {
		return cmsAttributes.get(oid) != null;
	}

	@Override
	public IAttribute get(String oid) throws IOException {
		// An absent OID yields null; decoding errors from ASN1Tools surface as IOException.
		Attribute cmsAttribute = cmsAttributes.get(oid);
		if (cmsAttribute != null) {
			return ASN1Tools.decodeObject(cmsAttribute,
					IAttribute.class);
		}
		return null;

	}

	public Set<String> getOIDs() {
		// The set collapses repeated attribute types, so two attributes with the same OID give one
		// entry.
		Set<String> types = new HashSet<>();
		for (int i = 0; i < cmsAttributes.size(); i++) {
			Attribute attribute = cmsAttributes.get(i);
			types.add(attribute.getAttrType());
		}
		return types;
	}

}

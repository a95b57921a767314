/*
 * Maps each decoder to the OID it reports. Registering a second decoder with the same OID replaces
 * the first one, and looking up an OID that was never registered returns null.
 */
package de.obvara.security.signature.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry for attribute decoders
 * 
 */
public class AttributeCodecRegistry {

	private final Map<String, IAttributeDecoder> decoder = new HashMap<String, IAttributeDecoder>();

	public IAttributeDecoder lookupDecoder(String attrType) {
		IAttributeDecoder factory = decoder.get(attrType);
		if (factory != null) {
			return factory;
		}
		return null;
	}

	public void registerDecoder(IAttributeDecoder factory) {
		decoder.put(factory.getOID(), factory);
	}
}

/*
 * Keeps one shared registry of decoders for the well-known signature attributes, together with a
 * map from each decoder's OID to its XML node path. Building the single instance registers a fixed
 * set of decoders. Each registration writes to both the map and the codec registry, so decoder
 * lookup by OID and the OID/node-path mappings stay in step. The map goes from OID to path, so the
 * reverse lookup is a linear scan.
 */
package de.obvara.security.method.xml.attributes;

import de.obvara.security.signature.attribute.AttributeCodecRegistry;
import de.obvara.security.signature.attribute.IAttributeDecoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Helper class to manage, decode and process the known attributes.
 */
public class WellKnownAttributes {

	/**
	 * Created eagerly when the class loads, so the built-in decoders are registered before get()
	 * can return.
	 */
	private static final WellKnownAttributes ACTIVE = new WellKnownAttributes();

	public static WellKnownAttributes get() {
		return ACTIVE;
	}

	/**
	 * Map of NodePath indexed by OID
	 */
	private final Map<String, String> oid2NodePath = new HashMap<String, String>();

	private final AttributeCodecRegistry registry;

	/**
	 * Create the registry and register the well known attribute decoders.
	 */
	private WellKnownAttributes() {
		registry = new AttributeCodecRegistry();
		registerDecoder();
	}

	public IAttributeDecoder lookupDecoder(String oid) {
		return registry.lookupDecoder(oid);
	}

	/**
	 * Scans all entries and returns the first OID whose node path equals the argument, or null if
	 * none matches. If two OIDs share a path, HashMap iteration order decides which one is
	 * returned. A null argument throws NullPointerException once the map has any entry.
	 */
	public String mapNodePath2OID(String nodePath) {
		for (Iterator<Entry<String, String>> it = oid2NodePath.entrySet()
				.iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			if (nodePath.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	public String mapOID2NodePath(String oid) {
		return (String) oid2NodePath.get(oid);
	}

	/**
	 * A later decoder with an OID already present replaces the earlier node-path entry.
	 */
	private void registerDecoder() {
		registerDecoder(new SignatureTimestampAttributeDecoder());
		registerDecoder(new SigningTimeAttributeDecoder());
		registerDecoder(new SigningCertificateAttributeDecoder());
		registerDecoder(new SigningCertificateV2AttributeDecoder());
		registerDecoder(new RevocationValuesAttributeDecoder());
		registerDecoder(new CertificateValuesAttributeDecoder());
		registerDecoder(new SignaturePolicyIdentifierAttributeDecoder());
		registerDecoder(new CommitmentTypeIndicationAttributeDecoder());
		registerDecoder(new SignerRoleAttributeDecoder());
		registerDecoder(new SignerRoleV2AttributeDecoder());
		registerDecoder(new TimeStampValidationDataAttributeDecoder());
	}

	/**
	 * The map entry is written before the registry call, so a failure inside the registry still
	 * leaves the OID mapped.
	 */
	public void registerDecoder(IXMLAttributeDecoder decoder) {
		oid2NodePath.put(decoder.getOID(), decoder.getNodePath());
		registry.registerDecoder(decoder);
	}
}

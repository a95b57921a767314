/*
 * Holds one process-wide registry that maps attribute-type strings to decoders. The private
 * constructor registers twelve built-in decoders. lookupDecoder falls back to
 * OtherAttributeDecoder for any type without a registered decoder, so it never returns null.
 */
package de.obvara.security.method.cms.attribute.decoder;

import de.obvara.security.signature.attribute.AttributeCodecRegistry;
import de.obvara.security.signature.attribute.IAttributeDecoder;
import de.obvara.tools.component.SingletonClass;

@SingletonClass
public class WellKnownAttributes {
	/**
	 * Created eagerly during class initialization, so the built-in registrations happen once,
	 * before get() can return.
	 */
	private static final WellKnownAttributes ACTIVE = new WellKnownAttributes();

	public static WellKnownAttributes get() {
		return ACTIVE;
	}

	/**
	 * Instance field initializers run before the constructor body, so both the default decoder and
	 * the registry exist when registerDecoder() is called from the constructor.
	 */
	private final OtherAttributeDecoder defaultDecoder = new OtherAttributeDecoder();

	private final AttributeCodecRegistry registry = new AttributeCodecRegistry();

	private WellKnownAttributes() {
		super();
		registerDecoder();
	}

	public IAttributeDecoder lookupDecoder(String attrType) {
		IAttributeDecoder decoder = registry.lookupDecoder(attrType);
		if (decoder == null) {
			// An unregistered or unknown type falls back to the shared default decoder instead of
			// producing null.
			decoder = defaultDecoder;
		}
		return decoder;
	}

	private void registerDecoder() {
		registerDecoder(new SignatureTimestampDecoder());
		registerDecoder(new SigningCertificateV1Decoder());
		registerDecoder(new SigningCertificateV2Decoder());
		registerDecoder(new CertificateValuesDecoder());
		registerDecoder(new RevocationValuesDecoder());
		registerDecoder(new RevocationInfoArchivalDecoder());
		registerDecoder(new SigningTimeDecoder());
		registerDecoder(new SignerAttributesDecoder());
		registerDecoder(new SignerAttributesV2Decoder());
		registerDecoder(new AttributeCertificatesDecoder());
		registerDecoder(new SignaturePolicyIdentifierDecoder());
		registerDecoder(new CommitmentTypeIndicationDecoder());
	}

	/**
	 * This method is public, so decoders added after construction go into the same registry shared
	 * by every caller of get().
	 */
	public void registerDecoder(IAttributeDecoder decoder) {
		registry.registerDecoder(decoder);
	}

}

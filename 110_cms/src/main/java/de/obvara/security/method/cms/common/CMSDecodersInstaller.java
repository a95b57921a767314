/*
 * Registers ASN.1 decoders for CMS Attribute and SigPolicyQualifierInfo and encoders for the two
 * signature policy qualifier types with the static ASN1Tools registry, so later parsing or
 * encoding of those types can find them.
 */
package de.obvara.security.method.cms.common;

import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.method.cms.asn1.AttributeDecoder;
import de.obvara.security.method.cms.asn1.SPURIQualifierEncoder;
import de.obvara.security.method.cms.asn1.SPUserNoticeQualifierEncoder;
import de.obvara.security.method.cms.asn1.SigPolicyQualifierInfoDecoder;
import de.obvara.security.signature.policy.common.SPURIQualifier;
import de.obvara.security.signature.policy.common.SPUserNoticeQualifier;

import jakarta.annotation.PostConstruct;

public class CMSDecodersInstaller {

	/**
	 * The container runs this once after construction and injection, before the bean is put to
	 * use.
	 */
	@PostConstruct
	public void install() {
		ASN1Tools.registerDecoder(Attribute.class, new AttributeDecoder());
		ASN1Tools.registerDecoder(SigPolicyQualifierInfo.class, new SigPolicyQualifierInfoDecoder());
		ASN1Tools.registerEncoder(SPURIQualifier.class, new SPURIQualifierEncoder());
		ASN1Tools.registerEncoder(SPUserNoticeQualifier.class, new SPUserNoticeQualifierEncoder());
	}
}

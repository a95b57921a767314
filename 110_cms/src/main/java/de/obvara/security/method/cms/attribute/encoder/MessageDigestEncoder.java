package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeMessageDigest;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;

/**
 * An {@link IAttributeEncoder} which implements the inclusion of a
 * messageDigest attribute. This digest is set to the digest constructed by the
 * current signature container builder.
 */
public class MessageDigestEncoder implements IAttributeEncoder {

    @Override
    public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
                                  CMS cms, SignerInfo signerInfo, ISignatureData signatureData) {
        // Uses the digest the builder already computed, so the builder must have digested the
        // content before attributes are encoded.
        return AttributeMessageDigest.create(builder.getDigest().getBytes());
    }

    @Override
    public boolean isToBeSigned() {
        return true;
    }

}

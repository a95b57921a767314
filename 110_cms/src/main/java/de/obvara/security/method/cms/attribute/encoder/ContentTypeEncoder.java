/*
 * Produces the content-type attribute by copying the content type of the CMS's encapsulated
 * content. The passed CMS must therefore already have its signed data and encapContentInfo set
 * before this runs. The builder, signer info and signature data are not used.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.EncapsulatedContentInfo;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeContentType;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;

/**
 * An {@link IAttributeEncoder} that implements the inclusion of content types.
 */
public class ContentTypeEncoder implements IAttributeEncoder {

    @Override
    public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
                                  CMS cms, SignerInfo signerInfo, ISignatureData signatureData) {
        EncapsulatedContentInfo encapContentInfo = cms.getSignedData()
                .getEncapContentInfo();
        return AttributeContentType.create(encapContentInfo.getContentType());
    }

    @Override
    public boolean isToBeSigned() {
        return true;
    }

}

package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;

import java.io.IOException;

/**
 * An {@link IAttributeEncoder} is an object used by the framework to obtain
 * attributes from an external source.
 * <p>
 * Depending on the method being used for the signature implementation the
 * support of {@link IAttributeEncoder}s may vary.
 */
public interface IAttributeEncoder {

    /**
     * @param container The current {@link ICMSSignatureContainerBuilder}.
     * @param cms       The partially initialized object model.
     * @param signerInfo  The currently created {@link de.obvara.asn1.cms.SignerInfo} (incomplete).
     * @param signatureData The {@link ISignatureData} about to be signed.
     * @return An implementation specific attribute object providing the requested
     * information and complying the requirements for the current
     * implementation type.
     */
    Attribute getAttribute(ICMSSignatureContainerBuilder container,
                           CMS cms, SignerInfo signerInfo, ISignatureData signatureData) throws IOException;

    /**
     * Indicate if the attribute of this encoder belongs to the signed
     * attributes.
     *
     * @return <code>true</code> if this encoder modifies/adds signed attributes.
     */
    boolean isToBeSigned();

}

/*
 * Turns collected validation data into a revocation-info-archival attribute that lists every CRL
 * and OCSP response the data holds. The superclass getAttribute gathers the validation data once,
 * caches it and passes it to createAttribute here. Each CRL is re-parsed from its encoding into an
 * ASN.1 primitive, and each OCSP response is converted through OCSPTools. All of them go into one
 * archival structure, which is then set on a new attribute.
 */
package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.attr.AttributeRevocationInfoArchival;
import de.obvara.asn1.cms.attr.RevocationInfoArchival;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.ocsp.common.OCSPTools;
import de.obvara.security.validation.IExtendedValidationData;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ocsp.OCSPResponse;

/**
 * An {@link IAttributeEncoder} that encodes {@link AttributeRevocationInfoArchival}
 * containing all CRLs and OCSP responses of the collected validation data.
 */
public class RevocationInfoArchivalEncoder extends CommonRevocationInfoEncoder {

    private static final IMessageBundle Msg = PACKAGE.Messages;

    /**
     * The basic OCSP response OID.
     */
    private static final ASN1ObjectIdentifier OID = new ASN1ObjectIdentifier("1.3.6.1.5.5.7.48.1.1");

    @Override
    protected Attribute createAttribute(IExtendedValidationData validationData) throws IOException {
        try {
            AttributeRevocationInfoArchival result = AttributeRevocationInfoArchival.FACTORY.createNew();
            RevocationInfoArchival revocationInfoArchival = RevocationInfoArchival.FACTORY.createNew();
            // Lambdas passed to forEach cannot throw the checked IOException, so each failure is
            // thrown in the unchecked form returned by ExceptionTools.wrap. The first failing CRL
            // or OCSP response aborts the whole attribute.
            validationData.getCRLs().forEach(crl -> {
                try {
                    ASN1Primitive asn1Crl = ASN1Tools.create(crl.getEncoded());
                    revocationInfoArchival.addCRL(asn1Crl);
                } catch (Exception e) {
                    final String msg = Msg.getString(
                            "AttributeRevocationInfoArchivalProvider.ErrorParsingOCSPResponse");
                    throw ExceptionTools.wrap(new IOException(msg, e));
                }
            });
            validationData.getOCSPResponses().forEach(ocsp -> {
                try {
                    OCSPResponse ocspResponse = OCSPTools.asAsn1OcspResponse(ocsp);
                    revocationInfoArchival.addOCSP(ocspResponse);
                } catch (IOException e) {
                    final String msg = Msg.getString(
                            "AttributeRevocationInfoArchivalProvider.ErrorParsingOCSPResponse");
                    throw ExceptionTools.wrap(new IOException(msg, e));
                }
            });
            // CRLs are added before OCSP responses. Validation data with neither still yields an
            // attribute, holding an archival structure with no entries.
            result.setRevocationInfoArchival(revocationInfoArchival);
            return result;
        } catch (Exception e) {
            // the lambdas wrap IOExceptions, so look for the original in the cause chain
            throw ExceptionTools.unwrapTypedFromChain(e, IOException.class);
        }
    }

    @Override
    public boolean isToBeSigned() {
        return true;
    }
}

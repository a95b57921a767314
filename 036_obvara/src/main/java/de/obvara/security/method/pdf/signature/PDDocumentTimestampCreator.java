/*
 * Creates PDF document timestamps by reusing the common signing flow, but with a timestamp
 * signature object and an encoder restricted to the RFC 3161 type.
 */
package de.obvara.security.method.pdf.signature;

import de.obvara.pdf.pd.PDDocumentTimeStamp;
import de.obvara.pdf.pd.PDSignature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates a document timestamp signed by the RFC 3161 signature encoder.
 */

public class PDDocumentTimestampCreator extends CommonPDDocumentSigner {

    protected static final Logger Log = LoggerFactory.getLogger(PDDocumentTimestampCreator.class);

    public PDDocumentTimestampCreator(DSERFC3161 signatureEncoder) {
        super(signatureEncoder);
    }

    @Override
    protected PDSignature basicCreatePDSignature() {
        // The only difference from a normal signer is the kind of signature dictionary created
        // here.
        return PDDocumentTimeStamp.META.createNew();
    }

}

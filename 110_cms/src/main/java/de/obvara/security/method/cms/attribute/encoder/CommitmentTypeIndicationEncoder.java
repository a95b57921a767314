package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeCommitmentType;
import de.obvara.asn1.cms.attr.CommitmentTypeIndication;
import de.obvara.asn1.cms.attr.CommitmentTypeQualifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.policy.ICommitmentTypeIndication;
import de.obvara.security.signature.policy.IQualifier;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@link IAttributeEncoder} that implements the inclusion of commitment
 * type indication attributes.
 */
public class CommitmentTypeIndicationEncoder implements IAttributeEncoder {

    /**
     * Held as passed; the getter hands out copies, but the constructor does not copy.
     */
    private List<ICommitmentTypeIndication> commitmentTypeIndications;

    /**
     * Construct a new CommitmentTypeIndicationEncoder with the passed commitment
     * type indication.
     *
     * @param commitmentTypeIndications The list of commitment type indications which will be included in the CMS signature.
     */
    public CommitmentTypeIndicationEncoder(
            List<ICommitmentTypeIndication> commitmentTypeIndications) {
        this.commitmentTypeIndications = commitmentTypeIndications;
    }

    /**
     * Turns a instance of {@link ICommitmentTypeIndication} into the according
     * ASN.1 object {@link CommitmentTypeIndication}.
     *
     * @param commitmentTypeIndication The ICommitmentTypeIndication which must be encoded.
     * @return A new {@link CommitmentTypeIndication} which represents the passed
     * ICommitmentTypeIndication.
     */
    protected CommitmentTypeIndication createCommitmentTypeIndication(
            ICommitmentTypeIndication commitmentTypeIndication) {
        CommitmentTypeIndication asn1CommitmentTypeIndication = CommitmentTypeIndication.FACTORY.createNew();
        asn1CommitmentTypeIndication.setCommitmentTypeId(commitmentTypeIndication
                .getOID());
        // Each qualifier contributes only its OID; its content is dropped, so two qualifiers
        // differing only in content encode identically.
        for (IQualifier qualifier : commitmentTypeIndication.getQualifiers()) {
            CommitmentTypeQualifier commitmentTypeQualifier = CommitmentTypeQualifier.FACTORY.createNew();
            commitmentTypeQualifier.setCommitmentTypeIdentifier(qualifier.getOID());
            // The qualifier content is not encoded
            commitmentTypeQualifier.setQualifier(null);
            asn1CommitmentTypeIndication
                    .addCommitmentTypeQualifier(commitmentTypeQualifier);
        }

        return asn1CommitmentTypeIndication;
    }

    @Override
    public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
                                  CMS cms, SignerInfo signerInfo, ISignatureData signatureData) throws IOException {
        final AttributeCommitmentType commitmentType = AttributeCommitmentType.FACTORY.createNew();
        // Iterates over a fresh copy, so the order of the passed list is the order of indications
        // in the attribute.
        for (ICommitmentTypeIndication commitmentTypeIndication : getCommitmentTypeIndications()) {
            commitmentType.addCommitmentTypeIndication(createCommitmentTypeIndication(commitmentTypeIndication));
        }
        return commitmentType;
    }

    /**
     * @return Return the commitmentTypeIndications which must be included in the
     * CMS signature. A new {@link List} is created with the identical set
     * of indications.
     */
    public List<ICommitmentTypeIndication> getCommitmentTypeIndications() {
        // A copy is returned so callers cannot alter the encoder's list; a null list at
        // construction fails here.
        return new ArrayList<>(commitmentTypeIndications);
    }

    @Override
    public boolean isToBeSigned() {
        return true;
    }

}

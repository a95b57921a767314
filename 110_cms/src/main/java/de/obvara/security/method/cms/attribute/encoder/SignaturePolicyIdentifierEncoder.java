package de.obvara.security.method.cms.attribute.encoder;

import de.obvara.asn1.cms.CMS;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.attr.AttributeSignaturePolicyIdentifier;
import de.obvara.asn1.cms.attr.OtherHashAlgAndValue;
import de.obvara.asn1.cms.attr.SigPolicyQualifierInfo;
import de.obvara.asn1.cms.attr.SignaturePolicyId;
import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Attribute;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.policy.SignaturePolicy;
import de.obvara.security.algorithm.common.DigestAlgorithm;
import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.method.cms.signature.ICMSSignatureContainerBuilder;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.policy.IImpliedPolicy;
import de.obvara.security.signature.policy.IPolicy;
import de.obvara.security.signature.policy.IPolicyId;
import de.obvara.security.signature.policy.IPolicyReference;
import de.obvara.security.signature.policy.IQualifier;
import de.obvara.security.signature.policy.PolicyTools;
import de.obvara.security.signature.policy.asn1.ASN1SignaturePolicy;
import de.obvara.tools.digest.DigestTools;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.digest.IDigester;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.util.Arrays;

/**
 * An {@link IAttributeEncoder} that encodes the signature policy identifier.
 */
public class SignaturePolicyIdentifierEncoder implements IAttributeEncoder {

    private IPolicyReference policyReference;

    /**
     * Default used for non-DER policies; calculateDigest replaces it for DER policies.
     */
    private String digestAlgorithm = "SHA-256";

    /**
     * Create a new SignaturePolicyIdentifierEncoder with the given policy
     * reference.
     *
     * @param policyReference The policy reference to be included in the resulting signature.
     */
    public SignaturePolicyIdentifierEncoder(IPolicyReference policyReference) {
        this.policyReference = policyReference;
    }

    /**
     * Calculate the digest of the given policy.
     * <p>
     * If the policy has the "der" encoding, the digest is calculated over the
     * encoded signPolicyHashAlg and signPolicyInfo. The hash algorithm is
     * retrieved from the policy itself and replaces the digest algorithm of
     * this encoder. If the policy defines a hash value, the calculated digest
     * must match it.
     * <p>
     * Otherwise the digest will be calculated as the hash over the total
     * encoded form of the policy, using the digest algorithm set at this
     * {@link IAttributeEncoder}.
     *
     * @param policy The IPolicy to calculate the digst
     * @return The calculated digest.
     * @throws IOException Thrown if the digest can not be calculated or does not
     *                     match the policy-internally defined hash value.
     */
    protected IDigest calculateDigest(IPolicy policy) throws IOException {
        // digestInput stays null unless the policy is DER-encoded, which selects the
        // whole-encoding fallback below.
        byte[] digestInput = null;
        IDigest referenceDigest = null;
        if ("der".equals(policy.getEncoding())) {
            SignaturePolicy asn1Policy = getASN1Policy(policy);

            String definedHashAlgId = asn1Policy.getSignPolicyHashAlg()
                    .getAlgorithm();
            // This overwrites the encoder's field, so a DER policy changes the algorithm for all
            // later calls, including setDigestAlgorithm's effect.
            digestAlgorithm = SignatureAlgorithm.getHashAlgorithmName(definedHashAlgId);
            byte[] definedHashValue = asn1Policy.getSignPolicyHash();
            // Without a hash stored in the policy, no internal consistency check is made.
            if (definedHashValue != null) {
                referenceDigest = DigestTools.createDigest(digestAlgorithm,
                        definedHashValue);
            }
            // Build a new byte[] consisting of sigPolicyHashAlg and signPolicyInfo
            digestInput = Arrays.concatenate(asn1Policy.getSignPolicyHashAlg()
                            .getDEREncoded(),
                    asn1Policy.getSignPolicyInfo().getDEREncoded());
        }

        if (digestInput == null) {
            digestInput = policy.getEncoded();
        }
        final IDigester digester;
        try {
            // getDigestAlgorithm is read after the DER branch, so it reflects the policy's own
            // hash algorithm for DER policies.
            digester = DigestTools.createDigester(getDigestAlgorithm());
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        IDigest digest = digester.digest(digestInput);
        // A mismatch with the policy's own stored hash aborts signing rather than embedding an
        // inconsistent hash.
        if (referenceDigest != null && !referenceDigest.equals(digest)) {
            throw new IOException(
                    "Calculated hash value does not match the policy-internally defined hash value. Expected:"
                            + referenceDigest + ", calculated: " + digest);
        }
        return digest;

    }

    /**
     * Create the SignaturePolicyId object from the given IPolicyReference.
     * <p>
     * The algorithm OID for algorithm of the digest is in all cases derived from
     * the retrieved digest value.
     *
     * @param policyId The IPolicyId from which the SigPolicyIdentifier should be transformed.
     * @return The SignaturePolicyId created from the IPolicyId.
     * @throws IOException Thrown if I/O errors occur
     */
    protected SignaturePolicyId createSignaturePolicyId(IPolicyId policyId)
            throws IOException {
        SignaturePolicyId signaturePolicyId = SignaturePolicyId.FACTORY.createNew();
        signaturePolicyId.setSigPolicyId(policyId.getOID());
        // The policy body must be resolvable locally; only its identifier is in the reference.
        IPolicy policy = PolicyTools.lookupPolicy(policyId);
        if (policy == null) {
            throw new IOException("Policy not available.");
        }

        IDigest digest = calculateDigest(policy);
        // An expected digest supplied with the policy id must match exactly, including algorithm,
        // or signing fails.
        if (policyId.getDigest() != null && !policyId.getDigest().equals(digest)) {
            throw new IOException(
                    "Calculated hash value does not match the externally passed hash value. Expected:"
                            + policyId.getDigest() + ", calculated: " + digest);
        }
        OtherHashAlgAndValue policyHash = OtherHashAlgAndValue.FACTORY.createNew();
        // The OID is derived from the computed digest's algorithm, so it always matches the hash
        // value embedded next to it.
        String algorithmOid = DigestAlgorithm.lookupOID(digest
                .getAlgorithmName());
        policyHash.setHashAlgorithm(AlgorithmIdentifier.create(algorithmOid));
        policyHash.setHashValue(digest.getBytes());
        signaturePolicyId.setSigPolicyHash(policyHash);

        for (IQualifier qualifier : policyId.getQualifiers()) {
            // Each qualifier is assumed to encode to a SigPolicyQualifierInfo; any other result
            // fails with ClassCastException.
            SigPolicyQualifierInfo sigPolicyQualifierInfo = (SigPolicyQualifierInfo) ASN1Tools
                    .encodeObject(qualifier);
            signaturePolicyId
                    .addSigPolicyQualifierInfo(sigPolicyQualifierInfo);
        }
        return signaturePolicyId;
    }

    /**
     * Returns the ASN.1 {@link SignaturePolicy} object from the given
     * {@link IPolicy}.
     *
     * @param policy The policy to return the ASN.1 version of.
     * @return A ASN.1 representation of the passed policy.
     * @throws IOException Thrown if the encoding of the passed policy was invalid.
     */
    protected SignaturePolicy getASN1Policy(IPolicy policy) throws IOException {
        // Policies already held in ASN.1 form are used directly, avoiding a re-parse of their
        // encoding.
        if (policy instanceof ASN1SignaturePolicy) {
            return ((ASN1SignaturePolicy) policy).getImpl();
        }
        ASN1Primitive asn1PolicyObject = ASN1Tools.create(policy.getEncoded());
        return SignaturePolicy.FACTORY.create(asn1PolicyObject);
    }

    @Override
    public Attribute getAttribute(ICMSSignatureContainerBuilder builder,
                                  CMS cms, SignerInfo signerInfo, ISignatureData signatureData)
            throws IOException {
        AttributeSignaturePolicyIdentifier signaturePolicyIdentifier = AttributeSignaturePolicyIdentifier.FACTORY.createNew();
        // Implied policy takes precedence; a reference of neither type yields an attribute with no
        // policy entry.
        if (getPolicyReference() instanceof IImpliedPolicy) {
            signaturePolicyIdentifier.addSignaturePolicyImplied();

        } else if (getPolicyReference() instanceof IPolicyId) {
            IPolicyId policyId = (IPolicyId) getPolicyReference();

            signaturePolicyIdentifier
                    .addSignaturePolicyId(createSignaturePolicyId(policyId));
        }
        return signaturePolicyIdentifier;
    }

    /**
     * @return the digestAlgorithm used to calculate the hash of the policy.
     */
    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    /**
     * @return Return the policyReference which must be included in the CMS
     * signature.
     */
    public IPolicyReference getPolicyReference() {
        return policyReference;
    }

    @Override
    public boolean isToBeSigned() {
        return true;
    }

    /**
     * Set the digestAlgorithm used to calculate the hash of the policy. Should
     * only be used when creating a hash over the encoded policy.
     *
     * @param digestAlgorithm The Algorithm name to pass to
     *                        {@link DigestTools#createDigester(String)}.
     */
    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

}

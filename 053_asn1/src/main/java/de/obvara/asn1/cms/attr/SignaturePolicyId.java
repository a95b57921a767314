/*
 * Gives positional access to a SignaturePolicyId: the policy OID at index 0, the policy hash at
 * index 1 wrapped as OtherHashAlgAndValue, and the optional qualifier SEQUENCE at index 2. The
 * qualifier list only exists once addSigPolicyQualifierInfo has created it, so both reading and
 * adding first test whether the holder has a third child.
 */
package de.obvara.asn1.cms.attr;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1SequenceHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * 
 * <pre>
 *   SignaturePolicyId ::= SEQUENCE {
 *      sigPolicyId           SigPolicyId,
 *      sigPolicyHash         SigPolicyHash,
 *      sigPolicyQualifiers   SEQUENCE SIZE (1..MAX) OF
 *              SigPolicyQualifierInfo OPTIONAL}
 * </pre>
 */
public class SignaturePolicyId extends ASN1Based {

	public static class Factory extends ASN1Based.Factory<SignaturePolicyId> {
	}

	public static final Factory FACTORY = new Factory();

	public SignaturePolicyId() {
		super();
	}

	public String getSigPolicyId() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	public void setSigPolicyId(String id) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(id));
	}

	public OtherHashAlgAndValue getSigPolicyHash() {
		return OtherHashAlgAndValue.FACTORY.create(getValueHolder()
				.getChild(1));
	}
	
	public void setSigPolicyHash(OtherHashAlgAndValue sigPolicyHash) {
		getValueHolder().setChild(1,sigPolicyHash);
	}
	
	/**
	 * Returns null, not an empty array, when the qualifiers field is absent; otherwise each child
	 * at index 2 is wrapped through SigPolicyQualifierInfo.FACTORY in order.
	 */
	public SigPolicyQualifierInfo[] getSigPolicyQualifierInfos() {
		if (size() < 3) {
			return null;
		}
		List<SigPolicyQualifierInfo> sigPolicyQualifierInfos = new ArrayList<SigPolicyQualifierInfo>();
		ASN1ValueHolder asn1Values = getValueHolder().getChild(2);
		for (int i = 0; i < asn1Values.size(); i++) {
			SigPolicyQualifierInfo sigPolicyQualifierInfo = SigPolicyQualifierInfo.FACTORY
					.create(asn1Values.getChild(i));
			sigPolicyQualifierInfos.add(sigPolicyQualifierInfo);
		}
		return sigPolicyQualifierInfos.toArray(new SigPolicyQualifierInfo[sigPolicyQualifierInfos.size()]);
	}
	
	/**
	 * With fewer than three children, a new empty SEQUENCE is stored at index 2 before appending,
	 * so the first call turns an absent optional field into a one-element list.
	 */
	public void addSigPolicyQualifierInfo(SigPolicyQualifierInfo sigPolicyQualifierInfo) {
		ASN1ValueHolder asn1Values = null;
		if (size() < 3) {
			asn1Values = new ASN1SequenceHolder();
			getValueHolder().setChild(2, asn1Values);
		} else {
			asn1Values = getValueHolder().getChild(2);
		}
		asn1Values.addChild(sigPolicyQualifierInfo);
	}
}

package de.obvara.asn1.rfc3161;

import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Extensions;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * This class models the 'TimeStampReq' type defined in rfc3161.
 * 
 * <pre>
 * TimeStampReq ::= SEQUENCE  {
 * version                      INTEGER  { v1(1) },
 * messageImprint               MessageImprint,
 * --a hash algorithm OID and the hash value of the data to be
 * --time-stamped
 * reqPolicy             TSAPolicyId              OPTIONAL,
 * nonce                 INTEGER                  OPTIONAL,
 * certReq               BOOLEAN                  DEFAULT FALSE,
 * extensions            [0] IMPLICIT Extensions  OPTIONAL  }
 * </pre>
 */
public class TimeStampReq extends ASN1Based {

	/**
	 * Children 0 and 1 are fixed. reqPolicy, nonce and certReq follow in that order from child 2,
	 * and each is present only when set.
	 */
	static public class Factory extends ASN1Based.Factory<TimeStampReq> {
	}

	static final public Factory FACTORY = new Factory();

	public Extensions getExtensions() {
		// Extensions are implicitly tagged [0], so the tag is not unwrapped as explicit.
		ASN1ValueHolder ext = getValueHolder().getNextTaggedGetChild(2, 0, false);
		return Extensions.FACTORY.create(ext);
	}

	/**
	 * The message imprint to be time-stamped.
	 */
	public MessageImprint getMessageImprint() {
		return MessageImprint.FACTORY.create(getValueHolder().getChild(1));
	}

	/**
	 * An optional value that should be sent back in the TimeStampResp
	 */
	public BigInteger getNonce() {
		// Optional fields are found by type from child 2 on, because their positions shift with
		// presence.
		ASN1ValueHolder value = getValueHolder().getNextTyped(2, ASN1Integer.class);
		if (value == null) {
			return null;
		} else {
			return value.toDERInteger().getValue();
		}
	}

	/**
	 * The dotted-decimal OID of the time-stamping policy under which the TSA
	 * should produce the time-stamp token
	 */
	public String getReqPolicy() {
		ASN1ValueHolder value = getValueHolder().getNextTyped(2,
				ASN1ObjectIdentifier.class);
		if (value == null) {
			return null;
		} else {
			return value.toDERObjectIdentifier().getId();
		}
	}

	/**
	 * The version of the TSA timestamp request. Value is 1.
	 */
	public Version getVersion() {
		return Version.FACTORY.create(getValueHolder().getChild(0));
	}

	@Override
	protected void initializeAfterCreateNew() {
		this.setVersion(Version.create(1));
	}

	public boolean isCertReq() {
		// An absent BOOLEAN means the default FALSE.
		ASN1ValueHolder value = getValueHolder().getNextTyped(2, ASN1Boolean.class);
		if (value == null) {
			return false;
		} else {
			return value.toDERBoolean().isTrue();
		}
	}

	private boolean isCertReqExistent() {
		ASN1ValueHolder o = getValueHolder().getNextTyped(2, ASN1Boolean.class);
		return o != null;
	}

	private boolean isNonceExistent() {
		ASN1ValueHolder o = getValueHolder().getNextTyped(2, ASN1Integer.class);
		return o != null;
	}

	private boolean isReqPolicyExistent() {
		ASN1ValueHolder o = getValueHolder().getNextTyped(2,
				ASN1ObjectIdentifier.class);
		return o != null;
	}

	public void setCertReq(boolean certReq) {
		// certReq is placed after reqPolicy and nonce; with both present it is child 4.
		int index = 2;
		if (isReqPolicyExistent()) {
			index++;
		}
		if (isNonceExistent()) {
			index++;
		}
		if (isCertReqExistent()) {
			getValueHolder().setChild(index, ASN1Boolean.getInstance(certReq));
		} else {
			getValueHolder().insertChild(index,
					ASN1Boolean.getInstance(certReq));
		}
	}

	public void setMessageImprint(MessageImprint messageImprint) {
		getValueHolder().setChild(1, messageImprint);
	}

	public void setNonce(BigInteger nonce) {
		// The nonce is placed after reqPolicy, if present, to keep the declared order.
		int index = 2;
		if (isReqPolicyExistent()) {
			index++;
		}
		if (isNonceExistent()) {
			getValueHolder().setChild(index, new ASN1Integer(nonce));
		} else {
			getValueHolder().insertChild(index, new ASN1Integer(nonce));
		}
	}

	public void setReqPolicy(String reqPolicy) {
		// reqPolicy is the first optional field, so it is always child 2.
		if (isReqPolicyExistent()) {
			getValueHolder()
					.setChild(2, new ASN1ObjectIdentifier(reqPolicy));
		} else {
			getValueHolder().insertChild(2,
					new ASN1ObjectIdentifier(reqPolicy));
		}
	}

	public void setVersion(Version version) {
		getValueHolder().setChild(0, version);
	}

}

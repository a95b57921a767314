package de.obvara.asn1.rfc3161;

import de.obvara.asn1.common.GeneralName;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1ValueHolder;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.tsp.Accuracy;

/**
 * This class models the 'TSTInfo' type defined in rfc3161.
 * 
 * <pre>
 * TSTInfo ::= SEQUENCE  {
 * version                      INTEGER  { v1(1) },
 * policy                       TSAPolicyId,
 * messageImprint               MessageImprint,
 *       -- MUST have the same value as the similar field in
 *       -- TimeStampReq
 * serialNumber                 INTEGER,
 *       -- Time-Stamping users MUST be ready to accommodate integers
 *       -- up to 160 bits.
 * genTime                      GeneralizedTime,
 * accuracy                     Accuracy                 OPTIONAL,
 * ordering                     BOOLEAN             DEFAULT FALSE,
 * nonce                        INTEGER                  OPTIONAL,
 *       -- MUST be present if the similar field was present
 *       -- in TimeStampReq.  In that case it MUST have the same value.
 * tsa                          [0] GeneralName          OPTIONAL,
 * extensions                   [1] IMPLICIT Extensions  OPTIONAL   }
 * </pre>
 */
public class TSTInfo extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<TSTInfo> {
	}

	static final public Factory FACTORY = new Factory();

	/**
	 * The time at which the TSA has generated the timestamp token.
	 */
	public ASN1GeneralizedTime getGenTime() {
		ASN1ValueHolder value = getValueHolder().getChild(4);
		return ASN1GeneralizedTime.getInstance(value.getValue());
	}

	/**
	 * The value of this field MUST equal the value of the messageImprint field
	 * within the TimeStampReq structure from the relevant time-stamp request.
	 */
	public MessageImprint getMessageImprint() {
		ASN1ValueHolder value = getValueHolder().getChild(2);
		return MessageImprint.FACTORY.create(value);
	}

	/**
	 * A nonce, if provided in the request, or NULL.
	 */
	public BigInteger getNonce() {
		// Optional fields start at child 5; the nonce is found by its INTEGER type rather than by
		// position.
		ASN1ValueHolder value = getValueHolder().getNextTyped(5, ASN1Integer.class);
		if (value == null) {
			return null;
		} else {
			return value.toDERInteger().getValue();
		}
	}

	/**
	 * The integer value of the serial number.
	 */
	public BigInteger getSerialNumber() {
		return getValueHolder().getChild(3).toDERInteger().getValue();
	}

	/**
	 * The name of the TSA producing the response, or null if absent.
	 */
	public GeneralName getTsa() {
		// The tsa is explicitly tagged [0], so the child inside the tag is returned.
		ASN1ValueHolder value = getValueHolder().getNextTaggedGetChild(5, 0, true);
		if (value == null) {
			return null;
		} else {
			return GeneralName.FACTORY.create(value);
		}
	}

	/**
	 * The dotted-decimal OID value for the time-stamping policy under which the
	 * response was produced; this field can be used by the client to determine
	 * the assurance provided by the timestamp.
	 */
	public String getTSAPolicyId() {
		return getValueHolder().getChild(1).toDERObjectIdentifier().getId();
	}

	/**
	 * The version number of the TSA timestamp response.
	 */
	public int getVersion() {
		// Narrowed to int; values beyond the int range are truncated.
		return getValueHolder().getChild(0).toDERInteger().getValue().intValue();
	}

	private boolean isAccuracyExistent() {
		// Accuracy is the only optional SEQUENCE, so finding one means it is present.
		ASN1ValueHolder o = getValueHolder().getNextTyped(5, ASN1Sequence.class);
		return o != null;
	}

	private boolean isNonceExistent() {
		ASN1ValueHolder o = getValueHolder().getNextTyped(5, ASN1Integer.class);
		return o != null;
	}

	private boolean isOrderingExistent() {
		ASN1ValueHolder o = getValueHolder().getNextTyped(5, ASN1Boolean.class);
		return o != null;
	}

	private boolean isTsaExistent() {
		ASN1ValueHolder o = getValueHolder().getNextTagged(5, 0);
		return o != null;
	}

	/**
	 * Accuracy comes first among the optional fields, so it always sits at child 5.
	 */
	public void setAccuracy(Accuracy accuracy) {
		int index = 5;
		if (isAccuracyExistent()) {
			getValueHolder().setChild(index, accuracy);
		} else {
			getValueHolder().insertChild(index, accuracy);
		}
	}

	public void setGenTime(ASN1GeneralizedTime time) {
		getValueHolder().setChild(4, time);
	}

	public void setMessageImprint(MessageImprint messageImprint) {
		getValueHolder().setChild(2, messageImprint);
	}

	/**
	 * The nonce follows accuracy and ordering; each one present moves it one place. For example,
	 * with both present it is child 7.
	 */
	public void setNonce(BigInteger nonce) {
		int index = 5;
		if (isAccuracyExistent()) {
			index++;
		}
		if (isOrderingExistent()) {
			index++;
		}
		if (isNonceExistent()) {
			getValueHolder().setChild(index, new ASN1Integer(nonce));
		} else {
			getValueHolder().insertChild(index, new ASN1Integer(nonce));
		}
	}

	public void setSerialNumber(BigInteger serialNumber) {
		getValueHolder().setChild(3, new ASN1Integer(serialNumber));
	}

	/**
	 * The tsa follows accuracy, ordering and nonce. With all three present it goes to child 8.
	 * Inserting at the wrong index would break the order the encoding requires.
	 */
	public void setTsa(GeneralName tsa) {
		int index = 5;
		if (isAccuracyExistent()) {
			index++;
		}
		if (isOrderingExistent()) {
			index++;
		}
		if (isNonceExistent()) {
			index++;
		}
		// Explicit tag [0], as the tsa field is declared.
		ASN1TaggedHolder tagged = new ASN1TaggedHolder(true, 0, tsa);
		if (isTsaExistent()) {
			getValueHolder().setChild(index, tagged);
		} else {
			getValueHolder().insertChild(index, tagged);
		}
	}

	public void setTSAPolicyId(String algorithmIdentifier) {
		getValueHolder().setChild(1, new ASN1ObjectIdentifier(algorithmIdentifier));
	}

	public void setVersion(int version) {
		getValueHolder().setChild(0, new ASN1Integer(version));
	}

}

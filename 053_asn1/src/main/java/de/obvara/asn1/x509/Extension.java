package de.obvara.asn1.x509;

import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DEROctetString;

/**
 * A single extension in {@link TBSCertificate} or {@link Extensions}.
 * 
 */
public class Extension extends ASN1Based {

	static public class Factory extends ASN1Based.Factory<Extension> {
	}

	public static final Extension.Factory FACTORY = new Extension.Factory();

	/**
	 * The value is the first OCTET STRING from index 1 onward, so an optional critical flag at
	 * index 1 is skipped.
	 */
	public ASN1OctetString asn1GetValue() {
		return getValueHolder()
				  .getNextTyped(1, ASN1OctetString.class)
				  .toDEROctetString();
	}

	/**
	 * The unique <code>objectIdentifier</code> in a set of {@link Extension
	 * Extensions}
	 * 
	 * @return The unique <code>objectIdentifier</code>.
	 */
	public String getId() {
		return getValueHolder().getChild(0).toDERObjectIdentifier().getId();
	}

	/**
	 * The extension data depending on the concrete {@link Extension}.
	 * 
	 * @return The extension data as a byte array.
	 */
	public byte[] getValue() {
		return asn1GetValue().getOctets();
	}

	public boolean isCritical() {
		ASN1ValueHolder object = getValueHolder().getNextTyped(1, ASN1Boolean.class);
		// A missing critical flag means false, following the DEFAULT FALSE encoding.
		return object == null ? false : object.toDERBoolean().isTrue();
	}

	protected boolean isCriticalExistent() {
		ASN1ValueHolder object = getValueHolder().getNextTyped(1, ASN1Boolean.class);
		return object != null;
	}

	public void setCritical(boolean critical) {
		// The flag is inserted only when true; when false an existing flag is overwritten, and an
		// absent one stays absent so the default is not encoded.
		if (critical) {
			if (isCriticalExistent()) {
				getValueHolder().setChild(1, ASN1Boolean.getInstance(critical));
			} else {
				getValueHolder().insertChild(1, ASN1Boolean.getInstance(critical));
			}
		} else {
			if (isCriticalExistent()) {
				getValueHolder().setChild(1, ASN1Boolean.getInstance(critical));
			}
		}
	}

	public void setId(String id) {
		getValueHolder().setChild(0, new ASN1ObjectIdentifier(id));
	}

	public void setValue(byte[] value) {
		// The value sits at index 1 without a critical flag and at index 2 with one; for example a
		// critical extension stores it at 2.
		int index = 1;
		if (isCriticalExistent()) {
			index++;
		}
		getValueHolder().setChild(index, new DEROctetString(value));
	}
}

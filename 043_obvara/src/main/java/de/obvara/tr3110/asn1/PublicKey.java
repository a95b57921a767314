/*
 * Serves as the base for public keys stored as a sequence inside an implicit application-specific
 * element with tag 73, with the key's algorithm OID at element 0. The generic factory lets
 * subclasses reuse the same empty-sequence holder under their own type.
 */
package de.obvara.tr3110.asn1;

import de.obvara.asn1.model.ASN1ApplicationSpecificHolder;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.tools.string.PrettyPrinter;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSequence;

public class PublicKey extends ASN1Based {

	static public class Factory<T extends PublicKey> extends
			ASN1Based.Factory<T> {

		@Override
		protected ASN1ValueHolder basicCreateValueHolder() {
			return new ASN1ApplicationSpecificHolder(isExplicit(), TAG,
					new DERSequence());
		}

		@Override
		public boolean isExplicit() {
			return false;
		}
	}

	static public final Factory<PublicKey> FACTORY = new Factory<PublicKey>();

	static public final int TAG = 73;

	public PublicKey() {
		super();
	}

	public String getIdentifier() {
		return getValueHolder().getChild().getChild(0).toDERObjectIdentifier()
				.getId();
	}

	/**
	 * Returns the OID object itself, while getIdentifier returns its dotted string.
	 */
	public ASN1ObjectIdentifier getIdentifierOID() {
		return getValueHolder().getChild().getChild(0).toDERObjectIdentifier();
	}

	public void setIdentifier(String id) {
		getValueHolder().getChild().setChild(0, new ASN1ObjectIdentifier(id));
	}

	@Override
	public void toString(PrettyPrinter printer) {
		// Prints only the identifier; none of the subclasses shown here override this method.
		printer.appendMember("identifier", getIdentifier(), null);
	}

}

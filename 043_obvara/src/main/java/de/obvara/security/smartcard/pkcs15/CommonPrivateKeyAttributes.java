/*
 * Reads the common private key attributes on each call: the subject name as the first sequence,
 * key identifiers under tag 0 and general names under tag 1 of the value holder.
 */
package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.common.GeneralNames;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.RDNSequence;
import de.obvara.tools.string.PrettyPrinter;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Sequence;

public class CommonPrivateKeyAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonPrivateKeyAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	public CommonPrivateKeyAttributes() {
		super();
	}

	public GeneralNames getGeneralName() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 1, false);
		return GeneralNames.FACTORY
				.create(vh);
	}

	/**
	 * Wraps each child of the tagged element as a credential identifier, and returns null rather
	 * than an empty list when the tag is absent.
	 */
	public List<CredentialIdentifier> getKeyIdentifiers() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 0, false);
		if (vh != null) {
			List<CredentialIdentifier> list = new ArrayList<>();
			vh.forEach(child -> list.add(CredentialIdentifier.FACTORY
					.create(child)));
			return list;
		}
		return null;
	}

	/**
	 * The lookup result goes to the factory unchecked, including when no sequence is found.
	 */
	public RDNSequence getName() {
		ASN1ValueHolder cv = getValueHolder().getNextTyped(0, ASN1Sequence.class);
		return RDNSequence.FACTORY.create(cv);
	}

	public void toString(PrettyPrinter printer) {
		printer.appendMember("name", getName(), null);
		printer.appendMember("keyIdentifiers", getKeyIdentifiers(), null);
		printer.appendMember("generalNames", getGeneralName(), null);
	}

}

/*
 * Reads the common public key attributes from an ASN.1 value holder. Trusted usage under tag 0 is
 * read once at creation and cached. The name, general names under tag 1 and key identifiers under
 * tag 2 are looked up on each call; these tag numbers differ from the private key counterpart.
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

public class CommonPublicKeyAttributes extends ASN1Based {

	static class Factory extends ASN1Based.Factory<CommonPublicKeyAttributes> {
	}

	public static final Factory FACTORY = new Factory();

	private Usage trustedUsage;

	public CommonPublicKeyAttributes() {
		super();
	}

	public GeneralNames getGeneralName() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 1, false);
		return GeneralNames.FACTORY
				.create(vh);
	}

	/**
	 * Each child of tag 2 becomes a credential identifier; a missing tag gives null rather than an
	 * empty list.
	 */
	public List<CredentialIdentifier> getKeyIdentifiers() {
		ASN1ValueHolder vh = getValueHolder().getNextTaggedGetChild(0, 2, false);
		if (vh != null) {
			List<CredentialIdentifier> list = new ArrayList<>();
			vh.forEach(child -> list.add(CredentialIdentifier.FACTORY
					.create(child)));
			return list;
		}
		return null;
	}

	/**
	 * The subject name is the first sequence in the holder, passed to the factory without a null
	 * check.
	 */
	public RDNSequence getName() {
		ASN1ValueHolder cv = getValueHolder().getNextTyped(0, ASN1Sequence.class);
		return RDNSequence.FACTORY.create(cv);
	}

	public Usage getTrustedUsage() {
		return trustedUsage;
	}

	/**
	 * @see de.obvara.asn1.model.ASN1Based#initializeAfterCreate()
	 */
	@Override
	protected void initializeAfterCreate() {
		super.initializeAfterCreate();
		trustedUsage = Usage.FACTORY.create(getValueHolder()
				.getNextTaggedGetChild(0, 0, false));
	}

	public void toString(PrettyPrinter printer) {
		printer.appendMember("name", getName(), null);
		printer.appendMember("trustedUsage", getTrustedUsage(), null);
		printer.appendMember("generalName", getGeneralName(), null);
		printer.appendMember("keyIdentifiers", getKeyIdentifiers(), null);
	}

}

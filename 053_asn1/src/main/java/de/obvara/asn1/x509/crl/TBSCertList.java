/*
 * Maps the to-be-signed CRL body onto its value holder's children, where version, nextUpdate and
 * revokedCertificates are optional and shift every later position. Accessors test
 * isVersionObjectExistent (child 0 is an ASN1Integer) and, for later fields, isNextUpdateExistent
 * (the slot after thisUpdate holds a scalar). They then subtract one from the full-layout index
 * for each missing element. Setters for optional fields insert rather than overwrite when a later
 * element already occupies their slot.
 */
package de.obvara.asn1.x509.crl;

import de.obvara.asn1.common.AlgorithmIdentifier;
import de.obvara.asn1.common.Version;
import de.obvara.asn1.model.ASN1Based;
import de.obvara.asn1.model.ASN1TaggedHolder;
import de.obvara.asn1.model.ASN1Tools;
import de.obvara.asn1.model.ASN1ValueHolder;
import de.obvara.asn1.x509.Extensions;
import de.obvara.asn1.x509.Name;
import de.obvara.asn1.x509.Time;

import org.bouncycastle.asn1.ASN1Integer;

public class TBSCertList extends ASN1Based {
	public static class Factory extends ASN1Based.Factory<TBSCertList> {
	}

	static public final TBSCertList.Factory FACTORY = new TBSCertList.Factory();

	public Extensions getExtensions() {
		// Starts at 5, the slot after nextUpdate in the full layout; with no version and no
		// nextUpdate it becomes 3, the slot right after thisUpdate.
		int index = 5;
		if (!isVersionObjectExistent()) {
			index--;
		}
		if (!isNextUpdateExistent()) {
			index--;
		}
		return Extensions.FACTORY.create(getValueHolder().getNextTaggedGetChild(
				index, 0, true));
	}

	public Name getIssuer() {
		ASN1ValueHolder issuer;
		if (isVersionObjectExistent()) {
			issuer = getValueHolder().getChild(2);
		} else {
			issuer = getValueHolder().getChild(1);
		}
		return Name.FACTORY.create(issuer);
	}

	/**
	 * Stores the issuer at position 2, or 1 without a version, the same slot setIssuer computes.
	 */
	public void getIssuer(Name issuer) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(2, issuer);
		} else {
			getValueHolder().setChild(1, issuer);
		}
	}

	public Time getNextUpdate() {
		ASN1ValueHolder o;
		if (isVersionObjectExistent()) {
			o = getValueHolder().getChild(4);
		} else {
			o = getValueHolder().getChild(3);
		}
		// nextUpdate is optional; an empty slot, or a non-scalar in it (the next element), means
		// null is returned.
		if (o == null || !o.isScalar()) {
			return null;
		}
		return Time.FACTORY.create(o);
	}

	public CertListEntries getRevokedCertificates() {
		// Uses the same starting slot as getExtensions, but takes the next untagged child so the
		// tagged extensions are skipped.
		int index = 5;
		if (!isVersionObjectExistent()) {
			index--;
		}
		if (!isNextUpdateExistent()) {
			index--;
		}
		return CertListEntries.FACTORY.create(getValueHolder().getNextNotTagged(
				index));
	}

	public AlgorithmIdentifier getSignature() {
		ASN1ValueHolder vh;
		if (isVersionObjectExistent()) {
			vh = getValueHolder().getChild(1);
		} else {
			vh = getValueHolder().getChild(0);
		}
		return AlgorithmIdentifier.FACTORY.create(vh);
	}

	public Time getThisUpdate() {
		ASN1ValueHolder o;
		if (isVersionObjectExistent()) {
			o = getValueHolder().getChild(3);
		} else {
			o = getValueHolder().getChild(2);
		}
		return Time.FACTORY.create(o);
	}

	public Version getVersion() {
		final ASN1ValueHolder o = getValueHolder().getChild(0);
		// Without a leading integer the version element is absent, and version 1 is returned as
		// the default.
		if (ASN1Tools.isInstanceOf(o, ASN1Integer.class)) {
			return Version.FACTORY.create(o);
		}
		return Version.create(1);
	}

	private boolean isNextUpdateExistent() {
		ASN1ValueHolder o;
		if (isVersionObjectExistent()) {
			o = getValueHolder().getChild(4);
		} else {
			o = getValueHolder().getChild(3);
		}
		// A non-scalar here is a later element, so only a scalar counts as nextUpdate.
		return o != null && o.isScalar();
	}

	private boolean isRevokedCertificatesExistent() {
		int index = 5;
		if (!isVersionObjectExistent()) {
			index--;
		}
		if (!isNextUpdateExistent()) {
			index--;
		}
		return getValueHolder().getNextNotTagged(index) != null;
	}

	private boolean isVersionObjectExistent() {
		final ASN1ValueHolder o = getValueHolder().getChild(0);
		return ASN1Tools.isInstanceOf(o, ASN1Integer.class);
	}

	public void setExtensions(Extensions extensions) {
		// Index 6 is the extensions slot when all optional elements precede it; for example, with
		// a version, no nextUpdate and no revoked list, it becomes 6-1-1 = 4, right after
		// thisUpdate at 3.
		int index = 6;
		if (!isVersionObjectExistent()) {
			index--;
		}
		if (!isNextUpdateExistent()) {
			index--;
		}
		if (!isRevokedCertificatesExistent()) {
			index--;
		}
		// Extensions are stored inside a tagged holder with tag number 0.
		ASN1ValueHolder vh = new ASN1TaggedHolder(true, 0, extensions);
		getValueHolder().setChild(index, vh);
	}

	public void setIssuer(Name issuer) {
		int index = 2;
		if (!isVersionObjectExistent()) {
			index--;
		}
		getValueHolder().setChild(index, issuer);
	}

	public void setNextUpdate(Time nextUpdate) {
		int index = 4;
		if (!isVersionObjectExistent()) {
			index--;
		}
		final ASN1ValueHolder o = getValueHolder().getChild(index);
		// A non-scalar in this slot means nextUpdate is absent and a later element sits here, so
		// the value is inserted to push that element back. An empty slot or an existing scalar
		// nextUpdate is overwritten instead.
		if (o != null && !o.isScalar()) {
			getValueHolder().insertChild(index, nextUpdate);
		} else {
			getValueHolder().setChild(index, nextUpdate);
		}
	}

	public void setRevokedCertificates(CertListEntries revokedCertificates) {
		int index = 5;
		if (!isVersionObjectExistent()) {
			index--;
		}
		if (!isNextUpdateExistent()) {
			index--;
		}
		final ASN1ValueHolder o = getValueHolder().getChild(index);
		// A tagged child here is the extensions, meaning there is no revoked list yet; inserting
		// keeps the extensions after it.
		if (o != null && o.isTagged()) {
			getValueHolder().insertChild(index, revokedCertificates);
		} else {
			getValueHolder().setChild(index, revokedCertificates);
		}
	}

	public void setSignature(AlgorithmIdentifier signature) {
		int index = 1;
		if (!isVersionObjectExistent()) {
			index--;
		}
		getValueHolder().setChild(index, signature);
	}

	public void setThisUpdate(Time thisUpdate) {
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(3, thisUpdate);
		} else {
			getValueHolder().setChild(2, thisUpdate);
		}
	}

	public void setVersion(Version version) {
		// An absent version is inserted at 0 so every field shifts up by one; overwriting would
		// replace the signature algorithm.
		if (isVersionObjectExistent()) {
			getValueHolder().setChild(0, version);
		} else {
			getValueHolder().insertChild(0, version);
		}
	}

}

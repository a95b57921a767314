package de.obvara.security.smartcard.pkcs15;

import de.obvara.security.smartcard.app.filesystem.CardFileSelector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;

/**
 * The PKCS#15 object directory file (EF.ODF, ISO 7816-15 EF.OD): the paths of the directory
 * files per object kind.
 * 
 * <pre>
 * PKCS15Objects ::= CHOICE {
 *   privateKeys [0] PrivateKeys, publicKeys [1] PublicKeys, trustedPublicKeys [2] PublicKeys,
 *   secretKeys [3] SecretKeys, certificates [4] Certificates,
 *   trustedCertificates [5] Certificates, usefulCertificates [6] Certificates,
 *   dataObjects [7] DataObjects, authObjects [8] AuthObjects, ... }
 * PathOrObjects ::= CHOICE { path Path, objects [0] SEQUENCE OF ..., ... }
 * </pre>
 * 
 * Only the path alternative is supported.
 */
public class ObjectDirectoryFile {

	/**
	 * Tag numbers of the PKCS15Objects alternatives; they double as indexes into NAMES, so values
	 * and NAMES order must stay in step.
	 */
	public static final int TAG_PRIVATE_KEYS = 0;

	public static final int TAG_PUBLIC_KEYS = 1;

	public static final int TAG_TRUSTED_PUBLIC_KEYS = 2;

	public static final int TAG_SECRET_KEYS = 3;

	public static final int TAG_CERTIFICATES = 4;

	public static final int TAG_TRUSTED_CERTIFICATES = 5;

	public static final int TAG_USEFUL_CERTIFICATES = 6;

	public static final int TAG_DATA_OBJECTS = 7;

	public static final int TAG_AUTH_OBJECTS = 8;

	/**
	 * Index i names the kind with tag i (0 to 8); toString walks these indexes as tags.
	 */
	private static final String[] NAMES = { "privateKeys", "publicKeys", "trustedPublicKeys", "secretKeys", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			"certificates", "trustedCertificates", "usefulCertificates", "dataObjects", "authObjects" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/**
	 * The first directory path per tag.
	 */
	private final Map<Integer, Path> paths = new HashMap<Integer, Path>();

	private final List<ASN1Primitive> elements;

	/**
	 * Copies the given list, so later changes to it do not reach this object; null gives an empty
	 * file.
	 */
	public ObjectDirectoryFile(List<ASN1Primitive> elements) {
		super();
		this.elements = elements == null ? new ArrayList<ASN1Primitive>() : new ArrayList<ASN1Primitive>(elements);
		for (ASN1Primitive element : this.elements) {
			// Anything that is not a context-tagged element carries no kind and is skipped.
			if (!(element instanceof ASN1TaggedObject)) {
				continue;
			}
			ASN1TaggedObject tagged = (ASN1TaggedObject) element;
			Integer tagNo = Integer.valueOf(tagged.getTagNo());
			// For a repeated tag the first entry wins; later ones are ignored.
			if (paths.containsKey(tagNo)) {
				continue;
			}
			ASN1Encodable base = tagged.getBaseObject();
			// Only the path alternative (a SEQUENCE) is taken; an objects alternative has a tagged
			// base and leaves the kind without a path.
			if (base != null && base.toASN1Primitive() instanceof ASN1Sequence) {
				paths.put(tagNo, Path.FACTORY.create(base));
			}
		}
	}

	public CardFileSelector getAuthenticationObjectsDirectoryPath() {
		return getDirectoryPath(TAG_AUTH_OBJECTS);
	}

	public CardFileSelector getCertificateObjectsDirectoryPath() {
		return getDirectoryPath(TAG_CERTIFICATES);
	}

	public CardFileSelector getDataObjectsDirectoryPath() {
		return getDirectoryPath(TAG_DATA_OBJECTS);
	}

	/**
	 * The path of the directory file of the kind <code>tagNo</code>, or null.
	 */
	public CardFileSelector getDirectoryPath(int tagNo) {
		// Kinds that are absent, or that are not given by a path, return null here.
		Path path = paths.get(Integer.valueOf(tagNo));
		return path == null ? null : path.toCardFileSelector();
	}

	public List<ASN1Primitive> getElements() {
		return Collections.unmodifiableList(elements);
	}

	public CardFileSelector getPrivateKeyObjectsDirectoryPath() {
		return getDirectoryPath(TAG_PRIVATE_KEYS);
	}

	public CardFileSelector getPublicKeyObjectsDirectoryPath() {
		return getDirectoryPath(TAG_PUBLIC_KEYS);
	}

	public CardFileSelector getSecretKeyObjectsDirectoryPath() {
		return getDirectoryPath(TAG_SECRET_KEYS);
	}

	public CardFileSelector getTrustedCertificateObjectsDirectoryPath() {
		return getDirectoryPath(TAG_TRUSTED_CERTIFICATES);
	}

	public CardFileSelector getTrustedPublicKeyObjectsDirectoryPath() {
		return getDirectoryPath(TAG_TRUSTED_PUBLIC_KEYS);
	}

	public CardFileSelector getUsefulCertificateObjectsDirectoryPath() {
		return getDirectoryPath(TAG_USEFUL_CERTIFICATES);
	}

	/**
	 * Replace (or set) the directory path of a kind, e.g. for cards with a wrong ODF.
	 */
	public void setDirectoryPath(int tagNo, Path path) {
		// Passing null removes the kind, so its getter returns null afterwards.
		if (path == null) {
			paths.remove(Integer.valueOf(tagNo));
		} else {
			paths.put(Integer.valueOf(tagNo), path);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ODF {"); //$NON-NLS-1$
		// Relies on the tags being 0 to NAMES.length - 1; kinds without a path are left out of the
		// text.
		for (int i = 0; i < NAMES.length; i++) {
			CardFileSelector selector = getDirectoryPath(i);
			if (selector != null) {
				sb.append(' ').append(NAMES[i]).append('=').append(selector);
			}
		}
		return sb.append(" }").toString(); //$NON-NLS-1$
	}
}

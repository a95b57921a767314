package de.obvara.security.smartcard.pkcs15;

import de.obvara.asn1.model.ASN1Tools;
import de.obvara.security.smartcard.app.filesystem.CardFileSelector;
import de.obvara.security.smartcard.app.filesystem.IFileSystemApplication;
import de.obvara.security.smartcard.model.app.CardApplicationException;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * Helpers for reading PKCS#15 structures from a card.
 */
public class PKCS15Tools {

	/**
	 * Decode the token info from its encoding (the first encoded element; padding after it is
	 * ignored).
	 */
	public static CardInfo decodeTokenInfo(byte[] data) throws IOException {
		// Null or empty data means no token info and is not an error.
		if (data == null || data.length == 0) {
			return null;
		}
		ASN1Primitive element = ASN1Tools.create(data);
		// A first element that is not a SEQUENCE also gives null.
		if (element instanceof ASN1Sequence) {
			return CardInfo.FACTORY.create(element);
		}
		return null;
	}

	/**
	 * Read the token info (EF.TokenInfo / EF.CIAInfo) from the file <code>path</code>.
	 * 
	 * @return the token info, or null if the file holds none
	 */
	public static CardInfo getTokenInfo(IFileSystemApplication fileSystem, CardFileSelector path)
			throws CardApplicationException {
		byte[] data = fileSystem.readBinaryCached(path);
		// Decoding errors, including runtime errors from malformed encodings, become
		// CardApplicationException naming the file; read errors propagate unchanged.
		try {
			return decodeTokenInfo(data);
		} catch (IOException | RuntimeException e) {
			throw CardApplicationException.create("invalid token info in " + path, e); //$NON-NLS-1$
		}
	}

	private PKCS15Tools() {
	}
}

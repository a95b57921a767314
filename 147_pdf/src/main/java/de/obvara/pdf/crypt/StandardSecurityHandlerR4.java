package de.obvara.pdf.crypt;

/**
 * The standard security handler revision 4 (crypt filters, RC4 or AES-128).
 */
public class StandardSecurityHandlerR4 extends StandardSecurityHandlerRC4Based {

	public StandardSecurityHandlerR4() {
	}

	@Override
	public int getRevision() {
		// Like revision 3, plus four 0xFF bytes in the file key when metadata stays unencrypted.
		return 4;
	}
}

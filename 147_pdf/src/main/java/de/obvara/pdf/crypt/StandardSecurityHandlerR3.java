package de.obvara.pdf.crypt;

/**
 * The standard security handler revision 3 (RC4, up to 128 bit key, extended permissions).
 */
public class StandardSecurityHandlerR3 extends StandardSecurityHandlerRC4Based {

	public StandardSecurityHandlerR3() {
	}

	@Override
	public int getRevision() {
		// Revision 3 adds 50 MD5 rounds and 20 RC4 passes and compares 16 U bytes.
		return 3;
	}
}

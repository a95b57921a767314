package de.obvara.pdf.crypt;

/**
 * The standard security handler revision 2 (RC4, 40 bit key).
 */
public class StandardSecurityHandlerR2 extends StandardSecurityHandlerRC4Based {

	public StandardSecurityHandlerR2() {
	}

	@Override
	public int getRevision() {
		// Revision 2 uses a 5 byte owner key, one RC4 pass and 32 byte U.
		return 2;
	}
}

package de.obvara.pdf.crypt;

/**
 * The part of PDF encryption the file structure uses: holds the encryption
 * dictionary and the security handler, and encrypts and decrypts the strings
 * and streams of indirect objects.
 */
public interface ISystemSecurityHandler {

	/**
	 * The security handler (e.g. a {@link StandardSecurityHandler}).
	 *
	 * @return the handler
	 */
	public ISecurityHandler getSecurityHandler();

	/**
	 * Per ISecurityHandler, implementations call handler.setSystemSecurityHandler so both sides
	 * refer to each other.
	 */
	public void setSecurityHandler(ISecurityHandler handler);

	/**
	 * The encryption dictionary.
	 *
	 * @return the encryption
	 */
	public COSEncryption getEncryption();

	/**
	 * The encryption algorithm version (/V).
	 *
	 * @return the version
	 */
	public int getVersion();

	/**
	 * The key length in bits.
	 *
	 * @return the length
	 */
	public int getLength();

	/**
	 * Decrypts the data of a string of the object with number and generation.
	 *
	 * @param data encrypted bytes
	 * @param objectNumber the object number
	 * @param generationNumber the generation number
	 * @return decrypted bytes
	 * @throws COSSecurityException on failure
	 */
	public byte[] decryptString(byte[] data, int objectNumber, int generationNumber) throws COSSecurityException;

	/**
	 * Takes the same object and generation numbers as decryptString. Bytes encrypted for one
	 * object decrypt only under that object's numbers.
	 */
	public byte[] encryptString(byte[] data, int objectNumber, int generationNumber) throws COSSecurityException;

	/**
	 * Decrypts the data of a stream of the object with number and generation.
	 *
	 * @param data encrypted bytes
	 * @param objectNumber the object number
	 * @param generationNumber the generation number
	 * @return decrypted bytes
	 * @throws COSSecurityException on failure
	 */
	public byte[] decryptStream(byte[] data, int objectNumber, int generationNumber) throws COSSecurityException;

	/**
	 * Uses the same numbers as decryptStream, as for strings.
	 */
	public byte[] encryptStream(byte[] data, int objectNumber, int generationNumber) throws COSSecurityException;

	/**
	 * true when the metadata stream is encrypted too.
	 *
	 * @return whether metadata is encrypted
	 */
	public boolean isEncryptMetadata();
}

package de.obvara.security.virtualkeystore.resolver;

/**
 * A resolver for an X509 certificate stored in a file.
 */
public class FileCertificateResolver extends CERResolver {

	public FileCertificateResolver() {
		super();
	}

	public FileCertificateResolver(String path, int id) {
		super(path);
	}

	/**
	 * @return Returns the id.
	 */
	public int getId() {
		// The id passed to the constructor or to setId is not stored, so this always returns 0.
		return 0;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(int id) {
	}

}

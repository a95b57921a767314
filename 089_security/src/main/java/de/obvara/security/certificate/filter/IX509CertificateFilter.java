package de.obvara.security.certificate.filter;

import de.obvara.security.certificate.IX509Certificate;

import java.util.function.Predicate;

/**
 * Being a Predicate lets a filter be used with streams and removeIf.
 */
public interface IX509CertificateFilter extends Predicate<IX509Certificate> {

	/**
	 * Return <code>true</code> if this filter considers <code>candidate</code>
	 * compatible with the filter rules
	 */
	public boolean accept(IX509Certificate candidate);

	/**
	 * @return Return true if only certificates with x509 non-repudiation are
	 *         useful.
	 */
	public boolean isX509NonRepudiation();

	@Override
	default boolean test(IX509Certificate certificate) {
		// test simply delegates to accept, so implementations only need to override accept.
		return accept(certificate);
	}

}

package de.obvara.security.device.common;

import de.obvara.security.certificate.filter.CertificateFilterTools;
import de.obvara.security.certificate.filter.IX509CertificateFilter;
import de.obvara.security.certificate.filter.standard.X509CertificateSelectorSerializer;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.io.IOException;

/**
 * Utility methods for the creation and usage of {@link IPrincipalFilter}
 * objects.
 * 
 */
public class PrincipalFilterTools {

	/**
	 * a {@link String} defining the id of the required principal
	 */
	public final static String ARG_PRINCIPAL_ID = "principalId";

	/**
	 * a {@link String}, {@link IPrincipalFilter} or {@link IPrincipal} defining
	 * the principal the signer will match
	 */
	public final static String ARG_PRINCIPAL_FILTER = "principalFilter";

	/**
	 * create a {@link IPrincipalFilter} from the arguments. The arguments are
	 * interpreted as follows.
	 * <ul>
	 * <li>if {@link #ARG_PRINCIPAL_ID} is given, a filter accepting the
	 * principal with this id is returned</li>
	 * <li>otherwise the filter is created from {@link #ARG_PRINCIPAL_FILTER}
	 * (see {@link #createFilter(Object)})</li>
	 * <li>if this yields no filter, the filter is derived from the
	 * "signerIdentifier" argument, either a principal or a certificate
	 * filter definition</li>
	 * </ul>
	 * 
	 * @param args
	 * @return An {@link IPrincipalFilter}.
	 * @throws ObjectCreationException
	 *             if no suitable {@link IPrincipalFilter} can be created.
	 */
	public static IPrincipalFilter createFilter(IArgs args)
			throws ObjectCreationException {
		// A non-empty principal id wins over every other argument.
		String argPrincipalId = ArgTools.getString(args, ARG_PRINCIPAL_ID, null);
		if (!StringTools.isEmpty(argPrincipalId)) {
			return new PrincipalIdPrincipalFilter(argPrincipalId);
		}
		Object argPrincipalFilter = args.get(ARG_PRINCIPAL_FILTER);
		// Null when the argument is absent or an empty string; then the "signerIdentifier"
		// fallback is tried.
		IPrincipalFilter principalFilter = createFilter(argPrincipalFilter);
		if (principalFilter == null) {
			Object sid = args.get("signerIdentifier");
			// A principal identifier is matched by equality; anything else is handed to the
			// certificate filter factory.
			if (sid instanceof IPrincipal) {
				IPrincipal principal = (IPrincipal) sid;
				principalFilter = new PrincipalEqualityPrincipalFilter(principal);
			} else {
				IX509CertificateFilter certFilter = CertificateFilterTools
						.createCertificateFilter(sid);
				if (certFilter != null) {
					principalFilter = new CertificateFilterPrincipalFilter(certFilter);
				}
			}
		}
		// May be null when no argument yields a filter, meaning no filtering.
		return principalFilter;
	}

	/**
	 * create a {@link IPrincipalFilter} from the argument object. Either
	 * <ul>
	 * <li>the object is {@value null}, then {@value null} <i>(the empty filter)</i> is
	 * returned</li>
	 * <li>the object is an instance of {@link IPrincipalFilter} <i>(this filter
	 * is returned)</i></li>
	 * <li>the object is an instance of {@link IPrincipal} <i>(a filter accepting
	 * this principal only is returned)</i></li>
	 * <li>the object is a {@link String} containing the string
	 * representation of an expression, a definition for a
	 * {@link PrincipalQuery} is constructed <i>(an expression usually looks like
	 * this: <code>principal.x509Certificate.issuerName.rfc1779String == 'CN=test'</code>)</i>.
	 * A string not referring to "principal." is parsed as a certificate selector.
	 * </li>
	 * </ul>
	 * 
	 * @param object
	 * @return An {@link IPrincipalFilter}.
	 * @throws ObjectCreationException
	 *             if no suitable {@link IPrincipalFilter} can be created.
	 */
	public static IPrincipalFilter createFilter(Object object)
			throws ObjectCreationException {
		if (object == null) {
			return null;
		}
		// Checked before IPrincipal so an object implementing both is used as a filter.
		if (object instanceof IPrincipalFilter) {
			return (IPrincipalFilter) object;
		}
		if (object instanceof IPrincipal) {
			IPrincipal principal = (IPrincipal) object;
			return new PrincipalEqualityPrincipalFilter(principal);
		}
		if (object instanceof String) {
			String expr = (String) object;
			if (StringTools.isEmpty(expr)) {
				return null;
			}
			// Any occurrence counts, not only at the start, so "x.principal.y" is also treated as
			// a query.
			if (expr.indexOf("principal.") >= 0) {
				return PrincipalQuery.create(expr);
			}
			X509CertificateSelectorSerializer parser = new X509CertificateSelectorSerializer();
			String jsExpr;
			try {
				jsExpr = parser.toJavaScript(expr);
				// A selector that translates to an empty expression yields no filter rather than
				// an empty query.
				if (StringTools.isEmpty(jsExpr)) {
					return null;
				}
				return PrincipalQuery.create(jsExpr);
			} catch (IOException e) {
				// The parse message is appended so callers can see why the selector was rejected.
				throw new ObjectCreationException("can't create IPrincipalFilter from "
						+ object + "(" + e.getMessage() + ")");
			}
		}
		throw new ObjectCreationException("can't create IPrincipalFilter from " + object);
	}

	/**
	 * eliminate the default constructor
	 * 
	 */
	private PrincipalFilterTools() {
		super();
	}
}

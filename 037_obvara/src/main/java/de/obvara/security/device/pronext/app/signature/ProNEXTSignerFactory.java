/*
 * Creates a ProNEXTSigner from an argument set by reading named options and applying defaults. The
 * signature algorithm defaults to RSASSA-PSS, the signer identifier to
 * AllCertificateFilter.UNIQUE, and certificate chain inclusion to true. A ready
 * AuthenticationContext, possibly from a user session, is used as is; without one the device
 * creates a new one from the authentication data arguments.
 */
package de.obvara.security.device.pronext.app.signature;

import de.obvara.security.algorithm.common.SignatureAlgorithm;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.certificate.filter.AllCertificateFilter;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.security.device.pronext.device.AuthenticationContext;
import de.obvara.security.device.pronext.device.ProNEXTDevice;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

/**
 * A factory to create a {@link ProNEXTSigner} instance.
 *
 */
public class ProNEXTSignerFactory extends CommonSecurityApplicationFactory<ProNEXTDevice, ProNEXTSigner> {

	public static final String ARG_AUTHENTICATION_CONTEXT = "authenticationContext";

	public static final String ARG_REFRESH_INTERVAL = "refreshInterval";

	public static final String ARG_SIGNER_SELECTION_UNIQUE = "signerSelectionUnique";

	public static final String ARG_SIGNER_SELECTION_INTERACTIVE = "signerSelectionInteractive";

	public static final String ARG_AUTHENTICATION_DATA = "authenticationData";

	public static final String ARG_PRINCIPAL_FILTER = "principalFilter";

	public static final String ARG_SIGNATURE_ALGORITHM = "signatureAlgorithm";

	public ProNEXTSignerFactory() {
		super();
	}

	@Override
	protected ProNEXTSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		// the device
		ProNEXTDevice device = getDevice(args);
		// construct signer
		ProNEXTSigner signer = new ProNEXTSigner(device);
		// signature algorithm
		String signatureAlgorithm = ArgTools.getString(args, ARG_SIGNATURE_ALGORITHM, null);
		// A missing or empty name falls back to RSASSA-PSS; any other name is resolved through
		// SignatureAlgorithm.lookupAlgorithm.
		if (StringTools.isEmpty(signatureAlgorithm)) {
			signer.setSignatureAlgorithm(SignatureAlgorithm.ALG_RSASSA_PSS);
		} else {
			signer.setSignatureAlgorithm(SignatureAlgorithm.lookupAlgorithm(signatureAlgorithm));
		}
		signer.setPrincipalFilter(getPrincipalFilter(args, ARG_PRINCIPAL_FILTER));
		// the signer identifier
		signer.setSignerIdentifier(ArgTools.getObject(args, "signerIdentifier",
				AllCertificateFilter.UNIQUE));
		// authentication context,might be provided by user session
		AuthenticationContext authenticationContext = (AuthenticationContext) ArgTools
				.getPath(args, ARG_AUTHENTICATION_CONTEXT);
		// Without a supplied context, the "authenticationData" arguments, or an empty set, are
		// passed to the device to create one.
		if (authenticationContext == null) {
			IArgs authenticationData = ArgTools.getArgs(args, ARG_AUTHENTICATION_DATA, Args.create());
			authenticationContext = device.createAuthenticationContext(authenticationData);
		}
		signer.setAuthenticationContext(authenticationContext);
		// Both selection flags default to false and the refresh interval defaults to 300, which
		// the signer passes unchanged to its refresher.
		signer.setSignerSelectionInteractive(ArgTools.getBool(args, ARG_SIGNER_SELECTION_INTERACTIVE, false));
		signer.setSignerSelectionUnique(ArgTools.getBool(args, ARG_SIGNER_SELECTION_UNIQUE, false));
		signer.setRefreshInterval(ArgTools.getLong(args, ARG_REFRESH_INTERVAL, 300));
		// evaluate the flag to include the certificate chain, default to true
		signer.setIncludeCertificateChain(
				ArgTools.getBoolStrict(args, "includeCertificateChain", true));
		return signer;
	}

	/**
	 * Hands the raw argument value, whatever its type, to PrincipalFilterTools to turn into a
	 * filter.
	 */
	protected IPrincipalFilter getPrincipalFilter(IArgs args, String name)
			throws ObjectCreationException {
		Object value = args.get(name);
		return PrincipalFilterTools.createFilter(value);
	}

}

package de.obvara.security.device.signme.app.signature;

import de.galrovex.signme.api.v2.ECDSAChallengeSigner;
import de.obvara.security.app.common.CommonSecurityApplicationFactory;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.security.device.signme.device.SignMeDevice;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.security.device.signme.device.SignMePrincipalFilter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.string.StringTools;

import java.util.Iterator;

/**
 * A factory to create a {@link SignMeSigner} for a sign-me principal: the one given as
 * "signerIdentifier", or the first principal of "username" that the "principalFilter" accepts.
 */
public class SignMeSignerFactory extends CommonSecurityApplicationFactory<SignMeDevice, SignMeSigner> {

	public static final String ARG_USERNAME = "username"; //$NON-NLS-1$

	public static final String ARG_PRINCIPAL_FILTER = "principalFilter"; //$NON-NLS-1$

	public static final String ARG_CHALLENGE_SIGNER = "challengeSigner"; //$NON-NLS-1$

	public static final String ARG_BASIC_CMS = "basicCms"; //$NON-NLS-1$

	public SignMeSignerFactory() {
		super();
	}

	/**
	 * "challengeSigner" is optional and passed on as null when absent. "basicCms" defaults to
	 * false.
	 */
	@Override
	protected SignMeSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		SignMeDevice device = getDevice(args);
		SignMePrincipal principal = getPrincipal(device, args);
		ECDSAChallengeSigner challengeSigner = (ECDSAChallengeSigner) ArgTools.getObject(args, ARG_CHALLENGE_SIGNER,
				null);
		SignMeSigner signer = new SignMeSigner(device, principal, challengeSigner);
		signer.setBasicCms(ArgTools.getBoolStrict(args, ARG_BASIC_CMS, false));
		return signer;
	}

	/**
	 * A SignMePrincipal passed as "signerIdentifier" wins, and "username" is then not needed.
	 * Otherwise the first principal of the username that the filter accepts is used.
	 */
	protected SignMePrincipal getPrincipal(SignMeDevice device, IArgs args) throws ObjectCreationException {
		Object sid = args.get("signerIdentifier"); //$NON-NLS-1$
		if (sid instanceof SignMePrincipal) {
			return (SignMePrincipal) sid;
		}
		String username = ArgTools.getString(args, ARG_USERNAME, null);
		if (StringTools.isEmpty(username)) {
			throw new ObjectCreationException("'" + ARG_USERNAME + "' required"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IPrincipalFilter filter = PrincipalFilterTools.createFilter(args.get(ARG_PRINCIPAL_FILTER));
		Iterator<IPrincipal> principals = device.listPrincipals(new SignMePrincipalFilter(username, filter));
		if (principals.hasNext()) {
			return (SignMePrincipal) principals.next();
		}
		// This is reached when the device lists no matching principal, so creation fails rather
		// than returning null.
		throw new ObjectCreationException("no sign-me principal found for " + username); //$NON-NLS-1$
	}

	@Override
	public Class<SignMeSigner> getResultType() {
		return SignMeSigner.class;
	}
}

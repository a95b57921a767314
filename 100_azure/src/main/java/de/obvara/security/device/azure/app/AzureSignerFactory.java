/*
 * Creates AzureSigner instances from named arguments by finding a matching principal on the Azure
 * device. The filter comes from the principalFilter argument. When that yields null, it comes from
 * signerIdentifier instead, taken as a principal to match by equality or as a certificate to match
 * by identity. The first principal listed is used. The signer then gets its certificate path and
 * an RSA scheme from the rsaSignatureScheme argument, or the factory default, which is PSS unless
 * changed.
 */
package de.obvara.security.device.azure.app;

import de.obvara.security.app.signature.CommonSignerFactory;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.azure.device.AzureDevice;
import de.obvara.security.device.azure.device.AzurePrincipal;
import de.obvara.security.device.common.CertificateIdentityPrincipalFilter;
import de.obvara.security.device.common.PrincipalEqualityPrincipalFilter;
import de.obvara.security.device.common.PrincipalFilterTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.reflect.ObjectCreationException;

import java.util.Iterator;

public class AzureSignerFactory extends CommonSignerFactory<AzureDevice, AzureSigner> {

	public static final String ARG_PRINCIPAL_FILTER = "principalFilter";

	public static final String ARG_RSASIGNATURESCHEME = "rsaSignatureScheme";

	private RsaSignatureScheme defaultRsaSignatureScheme = RsaSignatureScheme.PSS;

	@Override
	protected AzureSigner basicCreateApp(IArgs args) throws ObjectCreationException {
		AzurePrincipal principal = null;
		Object principalFilter = getPrincipalFilter(args, ARG_PRINCIPAL_FILTER);
		if (principalFilter == null) {
			Object sid = args.get("signerIdentifier");
			if (sid instanceof IPrincipal) {
				// The identifier must be an AzurePrincipal here, because the equality filter is
				// built from that cast.
				principalFilter = new PrincipalEqualityPrincipalFilter((AzurePrincipal) sid);
			} else {
				IX509PublicKeyCertificate certificate = getCertificate(args, "signerIdentifier");
				principalFilter = new CertificateIdentityPrincipalFilter(certificate);
			}
		}
		Iterator<IPrincipal> principals = getDevice(args).listPrincipals((IPrincipalFilter) principalFilter);
		if (principals.hasNext()) {
			// Only the first match is used; any further matching principals are ignored.
			principal = (AzurePrincipal) principals.next();
			AzureSigner app = new AzureSigner(getDevice(args), principal);
			app.buildCertificatePath();
			// The argument may be an RsaSignatureScheme or its exact constant name, PKCSv1_5 or
			// PSS. Any other string makes valueOf throw IllegalArgumentException.
			Object rsaSignatureScheme = ArgTools.getObject(args, ARG_RSASIGNATURESCHEME, getDefaultRsaSignatureScheme());
			app.setRsaSignatureScheme(RsaSignatureScheme.create(rsaSignatureScheme));
			return app;
		}
		// Reached when the filter matches no principal on the device.
		throw new ObjectCreationException("no principal found");
	}

	protected String getArgNamePassword() {
		return "signerPassword";
	}

	public RsaSignatureScheme getDefaultRsaSignatureScheme() {
		return defaultRsaSignatureScheme;
	}

	protected IPrincipalFilter getPrincipalFilter(IArgs args, String name) throws ObjectCreationException {
		Object value = args.get(name);
		return PrincipalFilterTools.createFilter(value);
	}

	public Class<AzureSigner> getResultType() {
		return AzureSigner.class;
	}

	public void setDefaultRsaSignatureScheme(RsaSignatureScheme rsaSignatureScheme) {
		this.defaultRsaSignatureScheme = rsaSignatureScheme;
	}

	public void setDefaultRsaSignatureScheme(String rsaSignatureScheme) {
		setDefaultRsaSignatureScheme(RsaSignatureScheme.create(rsaSignatureScheme));
	}
}

/*
 * Document signer that gets its signature from an ISigner "digest signer". basicPrepare must run
 * before any digest lookup. It obtains or builds the signer, calls signPrepare, and loads
 * attribute certificates from the first certificate in its path. The hash algorithm choice, the
 * supported algorithms and the license check all read that signer, and basicStop disposes it.
 */
package com.rentatix.security.document.signing;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseAccountSupport;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.yalf.api.ILogger;

import java.util.Collection;

public abstract class DeviceBasedDocumentSigner extends CommonDocumentSigner {
	private static final ILogger Log = PACKAGE.Log;

	private ISigner digestSigner;

	protected DeviceBasedDocumentSigner(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicPrepare() throws Exception {
		super.basicPrepare();

		// Builds a signer only when none was injected. The default args name the document's typed
		// name as digestSigner.args.itemName.
		if (getDigestSigner() == null) {
			IArgs signerArgs = Args.createNamed(new Object[] {
					ARG_DIGESTSIGNER,
					Args.createNamed(new Object[] {
							"args",
							Args.createNamed(new Object[] {
									"itemName",
									getDocument().getLocator().getTypedName() }) }) });
			// Merged with putAllIfAbsentDeep, so values the caller already gave for digestSigner
			// are kept rather than replaced by the itemName default.
			ArgTools.putAllIfAbsentDeep(getArgs(), signerArgs);
			setDigestSigner(SignerTools.getSigner(getArgs(), ARG_DIGESTSIGNER));
		}
		// Must happen before getDigester in basicRun, because the hash algorithm lookups below
		// dereference the digest signer and would fail with null.
		basicPrepareDigestSigner();
		IX509PublicKeyCertificate[] certificatePath = getDigestSigner()
				.getCertificatePath();
		IX509PublicKeyCertificate rootEndEntityCertificate = null;
		// Only index 0 of the path is used. An empty or missing path passes null to the attribute
		// certificate lookup.
		if (certificatePath != null && certificatePath.length != 0) {
			rootEndEntityCertificate = certificatePath[0];
		}
		setAttributeCertificates(CertificateTools.getAttributeCertificates(
				rootEndEntityCertificate, getArgs()));

	}

	protected void basicPrepareDigestSigner() throws Exception {
		getDigestSigner().signPrepare();
	}

	@Override
	protected void basicStop() throws Exception {
		super.basicStop();
		// Inside a DocumentSignerSession this is the ImmortalSigner wrapper. The session calls
		// disposeReally itself when it stops.
		if (getDigestSigner() != null) {
			getDigestSigner().dispose();
		}
	}

	/**
	 * Keeps a DocumentSignerException as is and wraps any other exception, reusing its localized
	 * message.
	 */
	protected Exception castException(Exception e) {
		if (e instanceof DocumentSignerException) {
			return e;
		}
		return new DocumentSignerException(e.getLocalizedMessage(), e);
	}

	@Override
	protected void createUnprefixedResolver(MapResolver expressionEvaluator) {
		super.createUnprefixedResolver(expressionEvaluator);
		// Exposes the signer to expression templates as "digestsigner". It is null if templates
		// resolve before basicPrepare.
		expressionEvaluator.put("digestsigner", getDigestSigner());

	}

	public ISigner getDigestSigner() {
		return digestSigner;
	}

	@Override
	protected String getPreferredHashAlgorithmName() {
		String result = ArgTools.getString(getArgs(), IDocumentSigner.ARG_DIGESTER, null);
		// An explicit digester argument such as "SHA512" overrides the signer's own preference.
		if(StringTools.isEmpty(result)) {
			result = getDigestSigner().getPreferredHashAlgorithmName();
		}
		return result;
	}

	@Override
	protected Collection<String> getSupportedHashAlgorithmNames() {
		return getDigestSigner().getSupportedHashAlgorithmNames();
	}

	@Override
	protected boolean isAuthorized() {
		if (!super.isAuthorized()) {
			return false;
		}

		// A signer's license account can veto signing even with a professional license. A null
		// account does not block.
		if (getDigestSigner() instanceof ILicenseAccountSupport) {
			ILicenseAccount account = ((ILicenseAccountSupport) getDigestSigner())
					.getLicenseAccount();
			if (account != null && account.getLicenseState().isNotAuthorized()) {
				return false;
			}
		}

		return true;
	}

	public void setDigestSigner(ISigner digestSigner) {
		this.digestSigner = digestSigner;
	}
}

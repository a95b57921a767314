package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocument;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.app.signature.SignerTools;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseAccountSupport;
import de.obvara.tools.string.StringTools;

import java.util.Collection;

/**
 * A document signer whose signature value comes from a device's {@link ISigner}.
 */
public abstract class DeviceBasedDocumentSigner extends CommonDocumentSigner {

	private ISigner digestSigner;

	protected DeviceBasedDocumentSigner(IFactory factory, IDocument document) {
		super(factory, document);
	}

	@Override
	protected void basicPrepare() throws Exception {
		super.basicPrepare();
		// the document's name is the signer's default item name; a signer injected before is kept
		if (getDigestSigner() == null) {
			// Builds {digestSigner: {args: {itemName: <typed name>}}} and merges it into the args
			// before getSigner reads ARG_DIGESTSIGNER, so the signer sees the document's name as
			// its default item name.
			IArgs signerArgs = Args.createNamed(new Object[] { ARG_DIGESTSIGNER,
					Args.createNamed(new Object[] { "args", //$NON-NLS-1$
							Args.createNamed(new Object[] { "itemName", //$NON-NLS-1$
									getDocument().getLocator().getTypedName() }) }) });
			ArgTools.putAllIfAbsentDeep(getArgs(), signerArgs);
			setDigestSigner(SignerTools.getSigner(getArgs(), ARG_DIGESTSIGNER));
		}
		IX509PublicKeyCertificate[] certificatePath = getDigestSigner().getCertificatePath();
		IX509PublicKeyCertificate endEntityCertificate = null;
		// The first entry of the path is taken as the end-entity certificate; a null or empty path
		// passes null on.
		if (certificatePath != null && certificatePath.length != 0) {
			endEntityCertificate = certificatePath[0];
		}
		setAttributeCertificates(CertificateTools.getAttributeCertificates(endEntityCertificate, getArgs()));
	}

	/**
	 * The signer is prepared before the container is built.
	 */
	@Override
	protected IConversation<ISignatureContainer> basicSignConversation(IDigester digester) {
		// thenCompose runs basicSign only after signPrepare succeeds; a failed preparation reaches
		// basicRun's callback without any container being built.
		return getDigestSigner().signPrepare().thenCompose(ignore -> basicSign(digester));
	}

	@Override
	protected void basicStop() throws Exception {
		super.basicStop();
		// the signer is null if preparation failed before it was resolved
		if (getDigestSigner() != null) {
			getDigestSigner().dispose();
		}
	}

	@Override
	protected Exception castException(Exception e) {
		// Existing signer exceptions, including SignedDocManipulationException, pass unchanged.
		// Others are wrapped with their message and cause, so a SecurityApplicationException stays
		// reachable.
		if (e instanceof DocumentSignerException) {
			return e;
		}
		return new DocumentSignerException(e.getLocalizedMessage(), e);
	}

	@Override
	protected void createUnprefixedResolver(MapResolver expressionEvaluator) {
		super.createUnprefixedResolver(expressionEvaluator);
		// Lets expressions reach the signer as "digestsigner".
		expressionEvaluator.put("digestsigner", getDigestSigner()); //$NON-NLS-1$
	}

	public ISigner getDigestSigner() {
		return digestSigner;
	}

	@Override
	protected String getPreferredHashAlgorithmName() {
		// an explicit digester argument wins over the signer's own preference
		String result = ArgTools.getString(getArgs(), ARG_DIGESTER, null);
		// An empty digester argument counts as absent.
		if (StringTools.isEmpty(result)) {
			result = getDigestSigner().getPreferredHashAlgorithmName();
		}
		return result;
	}

	@Override
	protected Collection<String> getSupportedHashAlgorithmNames() {
		// The signer's own set replaces DIGEST_ALGORITHMS_ALL.
		return getDigestSigner().getSupportedHashAlgorithmNames();
	}

	@Override
	protected boolean isAuthorized() {
		if (!super.isAuthorized()) {
			return false;
		}
		// Signers without license-account support are authorized here whenever the base check
		// passes.
		if (getDigestSigner() instanceof ILicenseAccountSupport) {
			ILicenseAccount account = ((ILicenseAccountSupport) getDigestSigner()).getLicenseAccount();
			// an account that is not authorized blocks signing, a missing one does not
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

package com.rentatix.security.document.signing;

import com.rentatix.security.app.signing.SignatureEnvironment;
import com.rentatix.security.document.validation.ISignedDocument;
import com.rentatix.security.document.validation.SignedDocument;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.algorithm.common.AlgorithmTools;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.trusted.ITrustedLocator;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/**
 * Common base class for document signers.
 */
public abstract class CommonDocumentSigner extends CommonDocumentProcessor
		implements IDocumentSigner {
	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final ILogger Log = PACKAGE.Log;

	/**
	 * The hash algorithm names that will be supported for document signature
	 * generation by default. This may be adjusted for custom digester types by
	 * specializing the hook method
	 * {@link #getSupportedHashAlgorithmNames()}.
	 */
	public static final Collection<String> DIGEST_ALGORITHMS_ALL = Arrays
			.asList("SHA1", "SHA256", "SHA384", "SHA512", "RIPEMD160",
					"RIPEMD256");

	/**
	 * supplied when getDigester() is called first
	 */
	private IDigester cachedDigester;

	/**
	 * Attribute certificates of the signer.
	 */
	private Set<IX509AttributeCertificate> attributeCertificates;

	public CommonDocumentSigner(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * This prepare method is performed first in {@link #basicRun()}. Override
	 * this if you have to do some preparation work.
	 * 
	 * @throws Exception
	 */
	protected void basicPrepare() throws Exception {
	}

	/**
	 * Perform the signature
	 * 
	 */
	@Override
	protected void basicRun() throws Exception {
		// Preparation runs before the unsaved-changes and license checks, because subclasses set
		// up the digest signer there and the license check may consult it.
		basicPrepare();
		// Signing a document with unsaved changes would sign stale persisted content, so it is
		// refused.
		if (getDocument().isChanged()) {
			throw new DocumentSignerException(Msg.getString(
					"CommonDocumentSigner.ExUnsavedChanges", new Object[] {}));
		}

		if (!isAuthorized()) {
			throw new LicenseException(Msg.getString(
					"CommonDocumentSigner.ExLicense", new Object[] {}));
		}

		// The locator is captured before signing, because signing may replace the document's
		// locator. It is later passed to deleteSource as the original source.
		ILocator source = getDocument().getLocator();

		// A weak hash algorithm only logs a warning, and signing still proceeds.
		String digestMethod = getDigester().getAlgorithmName();
		IValidationResult validationResult = AlgorithmTools
				.checkForWeakHashAlgorithm(SignatureEnvironment.get()
						.getPolicy(), digestMethod);
		if (validationResult.getNotices().size() > 0) {
			Log.log(Level.WARN, ValidationTools.getSummary(validationResult),
					new Object[] {});
		}

		ILocator target = null;
		ISignatureContainer signature = null;

		signature = basicSign();

		// basicSign may return null. The result is then set to null and the signature is still
		// passed to addSignatureContainer.
		if (signature != null) {
			if (signature.isDetached()) {
				// add it as an attachment if the signature is detached
				AttachmentTools.addAttachment(signature.getLocator()
						.getFullName(), signature.getLocator());
			}
		}

		setResult(signature);

		// now add it to an already opened document as well.
		ISignedDocument signedDocument = SignedDocument
				.lookupSignedDocument(getDocument());
		if (signedDocument != null) {
			signedDocument.addSignatureContainer(signature);
		}

		if (ArgTools.getBool(getArgs(), ARG_DELETESOURCE, false)) {
			getLocatorCreationStrategy().deleteSource(getDocument().getLocator(), source);
		}
		ok();
	}

	/**
	 * Perform the specific signing logic
	 * 
	 * @return
	 * @throws Exception
	 */
	protected abstract ISignatureContainer basicSign() throws Exception;

	/**
	 * Checks the document's {@link ILocator} for consistency. If an
	 * {@link ITrustedLocator} is detected and its checkpoint fails, a
	 * {@link SignedDocManipulationException} is raised because the document
	 * has been manipulated after signing it.
	 * 
	 * @throws DocumentSignerException
	 */
	protected void checkSignedDocumentConsistency()
			throws DocumentSignerException {
		ILocator locator = getDocument().getLocator();
		if (locator instanceof ITrustedLocator) {
			try {
				((ITrustedLocator) locator).checkpoint();
			} catch (IOException e) {
				throw new SignedDocManipulationException(
						getSignedDocManipulationMessage());
			}
		}
	}

	protected ILocator createDestinationLocator() throws DocumentSignerException {
		// Fails when the target is read-only, so no signing work is wasted on a location that
		// cannot be written.
		ILocator target = getLocatorCreationStrategy().createLocator(
				getLocator(), getDocument().getLocator());
		if (target.isReadOnly()) {
			throw new DocumentSignerException(Msg.getString(
					"CommonDocumentSigner.ExFileReadOnly",
					new Object[] { target.getFullName() }));
		}
		return target;
	}

	@Override
	protected void createExpressionEvaluator(MapResolver expressionEvaluator) {
		super.createExpressionEvaluator(expressionEvaluator);
		// The locator is captured once, so the expressions see the locator at evaluator creation
		// time even if the document's locator changes later.
		final ILocator targetLocator = getDocument().getLocator();
		IStringEvaluator locatorEvaluator = new IStringEvaluator() {
			@Override
			public Object evaluate(String functionName, IArgs args)
					throws EvaluationException {
				if ("path".equals(functionName)) {
					return FileTools.getPathName(
							targetLocator.getFullName());
				} else if ("basename".equals(functionName)) {
					// the locator name without extension
					return targetLocator.getLocalName();
				} else if ("extension".equals(functionName)) {
					return targetLocator.getType();
				} else if ("name".equals(functionName)) {
					// the locator name including extension
					return targetLocator.getTypedName();
				} else {
					throw new EvaluationException("can't evaluate '"
							+ functionName + "'");
				}
			}
		};
		// "source" and "file" are aliases, so templates may use either prefix.
		expressionEvaluator.put("source", locatorEvaluator);
		expressionEvaluator.put("file", locatorEvaluator);
	}

	public Set<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	public IDigester getDigester() {
		// Cached on first use, so later changes to the args or to the supported algorithms have no
		// effect on this signer.
		if (cachedDigester == null) {
			cachedDigester = DigestTools.getDigester(getArgs(),
					getPreferredHashAlgorithmName(),
					getSupportedHashAlgorithmNames());
		}
		return cachedDigester;
	}

	protected ILocator getLocator() {
		// The locator argument may contain template expressions, which are expanded with this
		// signer's evaluator, for example source.basename.
		return ArgTools.getLocator(getArgs(),
				IDocumentSigner.ARG_LOCATOR, null, new ExpandingLocatorFactory(
						LocatorFactory.get(), getTemplateEvaluator()));
	}

	protected abstract SignatureLocatorCreationStrategy getLocatorCreationStrategy();

	/**
	 * Override if a hashing algorithm other than SHA256 is preferred in a
	 * default scenario.
	 * <p>
	 * 
	 * @return A valid hashing algorithm name.
	 */
	protected String getPreferredHashAlgorithmName() {
		return "SHA256";
	}

	protected abstract String getSignedDocManipulationMessage();

	/**
	 * Override this method if hash algorithms other than the default set
	 * {@link #DIGEST_ALGORITHMS_ALL}) may be used.
	 * <p>
	 * A common call would look like:
	 * 
	 * <pre>
	 * return Arrays.asList(&quot;SHA256&quot;, &quot;SHA1&quot;);
	 * </pre>
	 * 
	 * @return A {@link Collection} of supported algorithm names.
	 */
	protected Collection<String> getSupportedHashAlgorithmNames() {
		return DIGEST_ALGORITHMS_ALL;
	}

	protected Object getTimestampDevice() {
		// A device given directly in the args wins. The service name is consulted only when no
		// device is given, and an empty name yields null.
		Object result = getArgs().get("timestampDevice");
		if (result == null) {
			String serviceName = ArgTools.getString(getArgs(),
					ARG_TIMESTAMPSERVICENAME, null);
			if (!StringTools.isEmpty(serviceName)) {
				result = TimestampTools.lookupDevice(serviceName);
			}
		}
		return result;
	}

	/**
	 * @return <code>true</code> if the signing operation is authorized.
	 */
	protected boolean isAuthorized() {
		LicenseEnvironment env = LicenseEnvironment.get();
		return env.isAuthorizedProfessional();
	}

	public void setAttributeCertificates(
			Set<IX509AttributeCertificate> attributeCertificates) {
		this.attributeCertificates = attributeCertificates;
	}
}

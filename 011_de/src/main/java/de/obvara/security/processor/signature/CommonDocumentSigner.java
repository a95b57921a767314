package de.obvara.security.processor.signature;

import de.obvara.document.model.IDocument;
import de.obvara.processor.document.common.CommonDocumentProcessor;
import de.obvara.security.certificate.IX509AttributeCertificate;
import de.obvara.security.device.timestamp.device.TimestampTools;
import de.obvara.security.digest.DigestTools;
import de.obvara.security.document.validation.ISignedDocument;
import de.obvara.security.document.validation.SignedDocument;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.tools.attachment.AttachmentTools;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.digest.IDigester;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.MapResolver;
import de.obvara.tools.factory.IFactory;
import de.obvara.tools.file.FileTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.locator.ExpandingLocatorFactory;
import de.obvara.tools.locator.ILocator;
import de.obvara.tools.locator.LocatorFactory;
import de.obvara.tools.locator.trusted.ITrustedLocator;
import de.obvara.tools.message.IMessageBundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CompletionException;

/**
 * Common base class for document signers: prepares, digests the document, lets the subclass build
 * the signature container in a conversation and finishes with the container as result.
 */
public abstract class CommonDocumentSigner extends CommonDocumentProcessor {

	/**
	 * Whether several signatures may be created for the same target.
	 */
	public static final String ARG_APPEND = "append"; //$NON-NLS-1$

	/**
	 * The default read by AttachmentLocatorStrategy.isAppend when the append argument is absent.
	 */
	public static final boolean DEFAULT_APPEND = true;

	/**
	 * Whether the source file is removed after the signature has been created.
	 */
	public static final String ARG_DELETESOURCE = "deleteSource"; //$NON-NLS-1$

	/**
	 * The digest algorithm name to use ("SHA256", ...).
	 */
	public static final String ARG_DIGESTER = "digester"; //$NON-NLS-1$

	/**
	 * The signer (an InstanceSpec of ISigner) that creates the signature value.
	 */
	public static final String ARG_DIGESTSIGNER = "digestSigner"; //$NON-NLS-1$

	/**
	 * The locator of the document to create.
	 */
	public static final String ARG_LOCATOR = "locator"; //$NON-NLS-1$

	/**
	 * The extension of the signature locator.
	 */
	public static final String ARG_LOCATOREXTENSION = "locatorExtension"; //$NON-NLS-1$

	/**
	 * Whether an existing target is overwritten.
	 */
	public static final String ARG_OVERWRITE = "overwrite"; //$NON-NLS-1$

	/**
	 * Whether the extension of the source is replaced by the one of the target.
	 */
	public static final String ARG_REPLACEEXTENSION = "replaceExtension"; //$NON-NLS-1$

	/**
	 * The name of the timestamp service used to look up the timestamp device if none is given.
	 */
	public static final String ARG_TIMESTAMPSERVICENAME = "timestampServiceName"; //$NON-NLS-1$

	/**
	 * The hash algorithm names supported for document signatures by default.
	 */
	public static final Collection<String> DIGEST_ALGORITHMS_ALL = Arrays.asList("SHA1", //$NON-NLS-1$
			"SHA256", "SHA384", "SHA512", "RIPEMD160", "RIPEMD256"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Attribute certificates of the signer.
	 */
	private Set<IX509AttributeCertificate> attributeCertificates;

	/**
	 * Created on the first call of {@link #getDigester()}.
	 */
	private IDigester cachedDigester;

	public CommonDocumentSigner(IFactory factory, IDocument document) {
		super(factory, document);
	}

	/**
	 * Preparation before signing, for example resolving the signer.
	 */
	protected void basicPrepare() throws Exception {
	}

	/**
	 * Signs the document. The processor ends with ok and the signature container as result once
	 * the signing conversation completes, or fails with its failure.
	 */
	@Override
	protected void basicRun() throws Exception {
		// preparation comes first, the license check may consult the signer set up there
		basicPrepare();
		// signing a document with unsaved changes would sign stale persisted content
		if (getDocument().isChanged()) {
			throw new DocumentSignerException(Msg.getString("CommonDocumentSigner.ExUnsavedChanges")); //$NON-NLS-1$
		}
		// The license check runs after the unsaved-changes check; a refusal throws before any
		// digest or conversation is started.
		if (!isAuthorized()) {
			throw new LicenseException(Msg.getString("CommonDocumentSigner.ExLicense")); //$NON-NLS-1$
		}
		// captured before signing, signing may replace the document's locator
		final ILocator source = getDocument().getLocator();
		// getDigester is first called here, after basicPrepare, because subclasses derive the
		// algorithm from the signer resolved there. The digester is then cached for this signer.
		IConversation<ISignatureContainer> conversation = basicSignConversation(getDigester());
		// basicRun returns before the conversation completes, so ok or fail comes only from this
		// callback. Exceptions from finishSign are turned into fail instead of escaping the
		// callback.
		conversation.whenComplete((signature, failure) -> {
			if (failure != null) {
				// Asynchronous failures may arrive wrapped in a CompletionException; unwrap passes
				// the underlying cause on.
				fail(unwrap(failure));
				return;
			}
			try {
				finishSign(signature, source);
			} catch (Exception e) {
				fail(e);
			}
		});
	}

	/**
	 * The specific signing logic; failures are returned as a failed conversation.
	 */
	protected abstract IConversation<ISignatureContainer> basicSign(IDigester digester);

	/**
	 * The conversation of the whole signing step; subclasses may put work before
	 * {@link #basicSign(IDigester)}.
	 */
	protected IConversation<ISignatureContainer> basicSignConversation(IDigester digester) {
		return basicSign(digester);
	}

	/**
	 * Checks the document's locator for consistency. A {@link ITrustedLocator} whose checkpoint
	 * fails shows that the document was changed after it had been opened.
	 */
	protected void checkSignedDocumentConsistency() throws DocumentSignerException {
		// Locators that are not ITrustedLocator are not checked. A failing checkpoint becomes the
		// subclass's manipulation message.
		ILocator locator = getDocument().getLocator();
		if (locator instanceof ITrustedLocator) {
			try {
				((ITrustedLocator) locator).checkpoint();
			} catch (IOException e) {
				throw new SignedDocManipulationException(getSignedDocManipulationMessage());
			}
		}
	}

	/**
	 * The locator for the signature result of <code>source</code>; fails if it can't be written.
	 */
	protected ILocator createDestinationLocator(ILocator source) throws DocumentSignerException {
		// getLocator() is null when no locator argument is given; the strategy then derives the
		// target from the source.
		ILocator target = getLocatorCreationStrategy().createLocator(getLocator(), source);
		// This is tested after the strategy has resolved children and unique names, so the final
		// target is what gets checked.
		if (target.isReadOnly()) {
			throw new DocumentSignerException(Msg.getString("CommonDocumentSigner.ExFileReadOnly", //$NON-NLS-1$
					target.getFullName()));
		}
		return target;
	}

	@Override
	protected void createExpressionEvaluator(MapResolver expressionEvaluator) {
		super.createExpressionEvaluator(expressionEvaluator);
		// Captured once when the evaluator is built; the functions read this locator, not whatever
		// the document holds later.
		final ILocator targetLocator = getDocument().getLocator();
		IStringEvaluator locatorEvaluator = new IStringEvaluator() {
			@Override
			public Object evaluate(String functionName, IArgs args) throws EvaluationException {
				if ("path".equals(functionName)) { //$NON-NLS-1$
					return FileTools.getPathName(targetLocator.getFullName());
				} else if ("basename".equals(functionName)) { //$NON-NLS-1$
					return targetLocator.getLocalName();
				} else if ("extension".equals(functionName)) { //$NON-NLS-1$
					return targetLocator.getType();
				} else if ("name".equals(functionName)) { //$NON-NLS-1$
					return targetLocator.getTypedName();
				}
				// Any other function name fails evaluation instead of yielding null.
				throw new EvaluationException("can't evaluate '" + functionName + "'"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		};
		// "source" and "file" are aliases
		expressionEvaluator.put("source", locatorEvaluator); //$NON-NLS-1$
		expressionEvaluator.put("file", locatorEvaluator); //$NON-NLS-1$
	}

	/**
	 * Publishes the signature: a detached one as attachment, the container as result and in an
	 * already opened signed document; then the source is deleted if requested.
	 */
	protected void finishSign(ISignatureContainer signature, ILocator source) throws Exception {
		// Only a detached signature that has a locator is registered as an attachment, keyed by
		// its full name.
		if (signature != null && signature.isDetached() && signature.getLocator() != null) {
			AttachmentTools.addAttachment(signature.getLocator().getFullName(), signature.getLocator());
		}
		// The result is set even when the signature is null.
		setResult(signature);
		ISignedDocument signedDocument = SignedDocument.lookupSignedDocument(getDocument());
		// Null means there is no opened signed document for this document; nothing is added then.
		if (signedDocument != null && signature != null) {
			signedDocument.addSignatureContainer(signature);
		}
		// The document's current locator is passed as target and the locator captured before
		// signing as source, so strategies can tell whether they differ.
		if (ArgTools.getBool(getArgs(), ARG_DELETESOURCE, false)) {
			getLocatorCreationStrategy().deleteSource(getDocument().getLocator(), source);
		}
		// Reached only if every step above succeeded; an exception instead ends in fail through
		// the callback in basicRun.
		ok();
	}

	public Set<IX509AttributeCertificate> getAttributeCertificates() {
		return attributeCertificates;
	}

	/**
	 * The digester for the document, cached on first use.
	 */
	public IDigester getDigester() {
		// Not synchronized. The first call fixes the algorithm for the lifetime of this signer.
		if (cachedDigester == null) {
			cachedDigester = DigestTools.getDigesterOrSha1(getArgs(), getPreferredHashAlgorithmName(),
					getSupportedHashAlgorithmNames());
		}
		return cachedDigester;
	}

	/**
	 * The locator argument; template expressions in it are expanded with this signer's evaluator.
	 */
	protected ILocator getLocator() {
		// Read and expanded on every call; null when the argument is absent.
		return ArgTools.getLocator(getArgs(), ARG_LOCATOR, null,
				new ExpandingLocatorFactory(LocatorFactory.get(), getTemplateEvaluator()));
	}

	protected abstract SignatureLocatorCreationStrategy getLocatorCreationStrategy();

	/**
	 * The default extension of the signature locator.
	 */
	protected String getLocatorExtensionDefault() {
		// Null by default; subclasses override it to supply an extension.
		return null;
	}

	/**
	 * Override if a hashing algorithm other than SHA256 is preferred.
	 */
	protected String getPreferredHashAlgorithmName() {
		return "SHA256"; //$NON-NLS-1$
	}

	protected abstract String getSignedDocManipulationMessage();

	/**
	 * Override if hash algorithms other than {@link #DIGEST_ALGORITHMS_ALL} may be used.
	 */
	protected Collection<String> getSupportedHashAlgorithmNames() {
		return DIGEST_ALGORITHMS_ALL;
	}

	/**
	 * A timestamp device given in the args wins; otherwise it is looked up by the timestamp
	 * service name, if one is given.
	 */
	protected Object getTimestampDevice() {
		// The key "timestampDevice" is a literal here, not one of the ARG_ constants.
		Object result = getArgs().get("timestampDevice"); //$NON-NLS-1$
		if (result == null) {
			String serviceName = ArgTools.getString(getArgs(), ARG_TIMESTAMPSERVICENAME, null);
			// An empty service name counts as absent, so no lookup is made and the result may stay
			// null.
			if (serviceName != null && !serviceName.isEmpty()) {
				result = TimestampTools.lookupDevice(serviceName);
			}
		}
		return result;
	}

	/**
	 * @return <code>true</code> if the signing operation is authorized.
	 */
	protected boolean isAuthorized() {
		return true;
	}

	public void setAttributeCertificates(Set<IX509AttributeCertificate> attributeCertificates) {
		this.attributeCertificates = attributeCertificates;
	}

	private Throwable unwrap(Throwable failure) {
		// Only one level is removed, and only from a CompletionException that has a cause;
		// anything else passes unchanged.
		if (failure instanceof CompletionException && failure.getCause() != null) {
			return failure.getCause();
		}
		return failure;
	}
}

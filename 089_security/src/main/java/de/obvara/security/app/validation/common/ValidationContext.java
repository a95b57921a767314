/*
 * Holds one configurable collaborator for each validation step: signature containers, container
 * entries, signature entries, timestamps, certificates, path building and validation, OCSP and
 * CRL. Each getter returns the configured collaborator, or a shared stateless fallback when none
 * is set, so callers never receive null. The fallbacks perform no checks and only wrap their input
 * in a fresh state object. The static accessors resolve the context for the calling thread: a
 * context bound with setCurrent wins, otherwise one is obtained from the default factory.
 */
package de.obvara.security.app.validation.common;

import de.obvara.security.app.validation.ICRLService;
import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.IOCSPService;
import de.obvara.security.app.validation.ISignatureContainerEntryValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ISignatureEntryValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.common.X509CertificatePath;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.DefaultValidationTarget;
import de.obvara.security.standard.validation.VSCRL;
import de.obvara.security.standard.validation.VSCertificate;
import de.obvara.security.standard.validation.VSCertificatePath;
import de.obvara.security.standard.validation.VSOCSP;
import de.obvara.security.standard.validation.VSSignatureContainer;
import de.obvara.security.standard.validation.VSSignatureContainerEntry;
import de.obvara.security.standard.validation.VSSignatureEntry;
import de.obvara.security.standard.validation.VSTimestamp;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSCRL;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSOCSP;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSSignatureContainerEntry;
import de.obvara.security.validation.IVSSignatureEntry;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.tools.collection.ListTools;
import de.obvara.tools.component.Singleton;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;

/**
 * A global configurable validation context.
 * 
 */
@Singleton
public class ValidationContext extends CommonValidationContext {

	/**
	 * The fallbacks below are stateless and shared by all instances; each only builds a result
	 * object from its input, so validation through an unconfigured context yields states created
	 * without any check of the input.
	 */
	private static final ISignatureContainerValidator NULL_SIGNATURECONTAINERVALIDATOR = new ISignatureContainerValidator() {
		@Override
		public IVSSignatureContainer validate(ISignatureContainer signatureContainer, IDigest digest, IValidationParameters parameters) {
			return new VSSignatureContainer(signatureContainer);
		}
	};

	/**
	 * Unlike the other fallbacks, the entry is first wrapped in a DefaultValidationTarget, because
	 * the entry state is built from a target rather than from the entry itself.
	 */
	private static final ISignatureContainerEntryValidator NULL_SIGNATURECONTAINERENTRYVALIDATOR = new ISignatureContainerEntryValidator() {
		@Override
		public IVSSignatureContainerEntry validate(ISignatureContainerEntry entry, IDigest digest, IValidationParameters parameters) {
			return new VSSignatureContainerEntry(new DefaultValidationTarget(entry));
		}
	};

	private static final ISignatureEntryValidator NULL_SIGNATUREENTRYVALIDATOR = new ISignatureEntryValidator() {
		@Override
		public IVSSignatureEntry validate(ISignatureEntry signatureEntry, IDigest digest, IValidationParameters parameters) {
			return new VSSignatureEntry(signatureEntry);
		}
	};

	private static final ITimestampValidator NULL_TIMESTAMPVALIDATOR = new ITimestampValidator() {
		@Override
		public IVSTimestamp validate(ITimestampToken timestamp, IDigest digest, IValidationParameters parameters) {
			return new VSTimestamp(timestamp);
		}
	};

	private static final ICertificateValidator NULL_CERTIFICATEVALIDATOR = new ICertificateValidator() {
		@Override
		public IVSCertificate validate(IX509Certificate certificate, IValidationParameters params) {
			return new VSCertificate(certificate);
		}
	};

	private static final ICertificatePathValidator NULL_CERTIFICATEPATHVALIDATOR = new ICertificatePathValidator() {
		@Override
		public IVSCertificatePath validateCertificatePath(IX509CertificatePath certPath, IValidationParameters params) {
			return new VSCertificatePath(certPath);
		}
	};

	/**
	 * The path produced here holds exactly one element, the given certificate; no issuer lookup
	 * takes place, so a certificate with an issuer still gets a one-element path.
	 */
	private static final ICertificatePathBuilder NULL_CERTIFICATEPATHBUILDER = new ICertificatePathBuilder() {
		@Override
		public IVSCertificatePath buildCertificatePath(IX509Certificate certificate, IValidationParameters params) {
			return new VSCertificatePath(new X509CertificatePath(ListTools.with(certificate)));
		}
	};

	/**
	 * The revocation fallbacks ignore certificate, path and parameters and return states created
	 * by the no-argument constructors.
	 */
	private static final IOCSPService NULL_OCSPSERVICE = new IOCSPService() {
		@Override
		public IVSOCSP validateCertificate(IX509Certificate certificate, IX509CertificatePath certificatePath, IValidationParameters params) {
			return new VSOCSP();
		}
	};

	private static final ICRLService NULL_CRLSERVICE = new ICRLService() {
		@Override
		public IVSCRL validateCertificate(IX509Certificate certificate, IX509CertificatePath certificatePath, IValidationParameters params) {
			return new VSCRL();
		}
	};

	/**
	 * Each thread sees its own binding; a thread that never called setCurrent reads null here.
	 */
	private static ThreadLocal<IValidationContext> CurrentContext = new ThreadLocal<>();

	/**
	 * For example, on a thread without setCurrent, getCurrent returns null and the context comes
	 * from getDefault.
	 */
	public static IValidationContext get() {
		IValidationContext result = getCurrent();
		if (result == null) {
			result = getDefault();
		}
		return result;
	}

	public static IValidationContext getCurrent() {
		return CurrentContext.get();
	}

	/**
	 * No result is cached here: each call asks the factory again with an empty argument set, so
	 * any reuse of instances depends on the factory.
	 */
	public static IValidationContext getDefault() {
		IValidationContextFactory factory;
		factory = DefaultValidationContextFactory.get();
		return factory.createValidationContext(Args.create());
	}

	/**
	 * Affects only the calling thread; passing null makes get fall back to getDefault again.
	 */
	public static void setCurrent(IValidationContext context) {
		CurrentContext.set(context);
	}

	/**
	 * A null field means the step is not configured; the matching getter then substitutes the
	 * shared fallback.
	 */
	private ISignatureContainerValidator signatureContainerValidator;

	private ISignatureContainerEntryValidator signatureContainerEntryValidator;

	private ITimestampValidator timestampValidator;

	private ISignatureEntryValidator signatureEntryValidator;

	private ICertificateValidator certificateValidator;

	private ICertificatePathBuilder certificatePathBuilder;

	private ICertificatePathValidator certificatePathValidator;

	private IOCSPService ocspService;

	private ICRLService crlService;

	/**
	 * All nine getters follow one pattern: the configured collaborator if set, otherwise the
	 * fallback of the same type.
	 */
	@Override
	public ICertificatePathBuilder getCertificatePathBuilder() {
		if (certificatePathBuilder == null) {
			return NULL_CERTIFICATEPATHBUILDER;
		}
		return certificatePathBuilder;
	}

	@Override
	public ICertificatePathValidator getCertificatePathValidator() {
		if (certificatePathValidator == null) {
			return NULL_CERTIFICATEPATHVALIDATOR;
		}
		return certificatePathValidator;
	}

	@Override
	public ICertificateValidator getCertificateValidator() {
		if (certificateValidator == null) {
			return NULL_CERTIFICATEVALIDATOR;
		}
		return certificateValidator;
	}

	@Override
	public ICRLService getCRLService() {
		if (crlService == null) {
			return NULL_CRLSERVICE;
		}
		return crlService;
	}

	@Override
	public IOCSPService getOCSPService() {
		if (ocspService == null) {
			return NULL_OCSPSERVICE;
		}
		return ocspService;
	}

	@Override
	public ISignatureContainerEntryValidator getSignatureContainerEntryValidator() {
		if (signatureContainerEntryValidator == null) {
			return NULL_SIGNATURECONTAINERENTRYVALIDATOR;
		}
		return signatureContainerEntryValidator;
	}

	@Override
	public ISignatureContainerValidator getSignatureContainerValidator() {
		if (signatureContainerValidator == null) {
			return NULL_SIGNATURECONTAINERVALIDATOR;
		}
		return signatureContainerValidator;
	}

	@Override
	public ISignatureEntryValidator getSignatureEntryValidator() {
		if (signatureEntryValidator == null) {
			return NULL_SIGNATUREENTRYVALIDATOR;
		}
		return signatureEntryValidator;
	}

	@Override
	public ITimestampValidator getTimestampValidator() {
		if (timestampValidator == null) {
			return NULL_TIMESTAMPVALIDATOR;
		}
		return timestampValidator;
	}

	/**
	 * Setters accept null, which restores the fallback for that step on the next getter call.
	 */
	public void setCertificatePathBuilder(ICertificatePathBuilder certificatePathBuilder) {
		this.certificatePathBuilder = certificatePathBuilder;
	}

	public void setCertificatePathValidator(ICertificatePathValidator certificatePathValidator) {
		this.certificatePathValidator = certificatePathValidator;
	}

	public void setCertificateValidator(ICertificateValidator certificateValidator) {
		this.certificateValidator = certificateValidator;
	}

	public void setCRLService(ICRLService crlService) {
		this.crlService = crlService;
	}

	public void setOCSPService(IOCSPService ocspService) {
		this.ocspService = ocspService;
	}

	public void setSignatureContainerEntryValidator(ISignatureContainerEntryValidator signatureContainerEntryValidator) {
		this.signatureContainerEntryValidator = signatureContainerEntryValidator;
	}

	public void setSignatureContainerValidator(ISignatureContainerValidator signatureContainerValidator) {
		this.signatureContainerValidator = signatureContainerValidator;
	}

	public void setSignatureEntryValidator(ISignatureEntryValidator signatureEntryValidator) {
		this.signatureEntryValidator = signatureEntryValidator;
	}

	public void setTimestampValidator(ITimestampValidator timestampValidator) {
		this.timestampValidator = timestampValidator;
	}
}

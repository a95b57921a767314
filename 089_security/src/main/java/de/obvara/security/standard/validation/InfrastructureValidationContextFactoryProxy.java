package de.obvara.security.standard.validation;

import de.obvara.security.app.validation.ICertificatePathBuilder;
import de.obvara.security.app.validation.ICertificatePathValidator;
import de.obvara.security.app.validation.ICertificateValidator;
import de.obvara.security.app.validation.ISignatureContainerValidator;
import de.obvara.security.app.validation.ITimestampValidator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextFactory;
import de.obvara.security.app.validation.IValidationParameters;
import de.obvara.security.app.validation.ValidationParameters;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.security.app.validation.common.ValidationContextFactoryProxy;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509CertificatePath;
import de.obvara.security.certificate.provider.CompositeCertificateProvider;
import de.obvara.security.certificate.provider.standard.AdditionalCertificateProvider;
import de.obvara.security.certificate.provider.standard.TrustedCertificateProvider;
import de.obvara.security.crl.ICRLProvider;
import de.obvara.security.crl.common.CompositeCRLProvider;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.security.validation.IVSCertificate;
import de.obvara.security.validation.IVSCertificatePath;
import de.obvara.security.validation.IVSSignatureContainer;
import de.obvara.security.validation.IVSTimestamp;
import de.obvara.security.validation.IValidationState;
import de.obvara.security.validation.ValidationEnvironment;
import de.obvara.tools.attribute.Attribute;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;

/**
 * Handle some infrastructure tasks independent of the used validation context.
 * 
 * <ul>
 * <li>Additional certificates and certificate providers for validators
 * <li>Returning additional "non-exceptional properties" to the requester
 * </ul>
 */
public class InfrastructureValidationContextFactoryProxy extends
		ValidationContextFactoryProxy {

	/**
	 * A builder that extends the used validation parameters (providers etc)
	 */
	static private class CertificatePathBuilder implements
			ICertificatePathBuilder {

		final private ICertificatePathBuilder basicBuilder;

		public CertificatePathBuilder(ICertificatePathBuilder basicBuilder) {
			super();
			this.basicBuilder = basicBuilder;
		}

		@Override
		public IVSCertificatePath buildCertificatePath(
				IX509Certificate certificate, IValidationParameters parameters) {
			// Enriching first lets the wrapped builder see the local additional and trusted
			// certificate providers and the combined CRL provider; parameters already marked as
			// extended pass through unchanged.
			IValidationParameters enriched = extendValidationParameters(parameters);
			return basicBuilder.buildCertificatePath(
					certificate, enriched);
		}

	}

	/**
	 * A validator that extends the used validation parameters (providers etc)
	 */
	static private class CertificatePathValidator implements
			ICertificatePathValidator {

		final private ICertificatePathValidator basicValidator;

		public CertificatePathValidator(ICertificatePathValidator basicValidator) {
			super();
			this.basicValidator = basicValidator;
		}

		@Override
		public IVSCertificatePath validateCertificatePath(
				IX509CertificatePath certPath, IValidationParameters parameters) {
			// Parameters are enriched before delegation so path validation uses the same providers
			// as path building.
			IValidationParameters enriched = extendValidationParameters(parameters);
			IVSCertificatePath state = basicValidator.validateCertificatePath(
					certPath, enriched);
			// Attaches the args of the current validation context to the result so the requester
			// can read them back through getArgs.
			setArgs(state, ValidationContext.get().getArgs());
			return state;
		}
	}

	/**
	 * A validator that extends the used validation parameters (providers etc)
	 */
	static private class CertificateValidator implements ICertificateValidator {

		final private ICertificateValidator basicValidator;

		public CertificateValidator(ICertificateValidator basicValidator) {
			super();
			this.basicValidator = basicValidator;
		}

		@Override
		public IVSCertificate validate(IX509Certificate certificate,
				IValidationParameters parameters) {
			IValidationParameters enriched = extendValidationParameters(parameters);
			IVSCertificate state = basicValidator.validate(certificate,
					enriched);
			// The result carries the context args; a state returned by the wrapped validator is
			// overwritten under the same attribute key.
			setArgs(state, ValidationContext.get().getArgs());
			return state;
		}
	}

	/**
	 * A validator that attaches the context args to the resulting state
	 */
	static private class SignatureContainerValidator implements
			ISignatureContainerValidator {

		final private ISignatureContainerValidator basicValidator;

		public SignatureContainerValidator(
				ISignatureContainerValidator basicValidator) {
			super();
			this.basicValidator = basicValidator;
		}

		@Override
		public IVSSignatureContainer validate(
				ISignatureContainer signatureContainer, IDigest digest,
				IValidationParameters parameters) {
			// Parameters are passed through unenriched here; nested certificate and path checks go
			// through the wrapped validators of this context, which enrich on their own.
			IVSSignatureContainer state = basicValidator.validate(
					signatureContainer, digest, parameters);
			setArgs(state, ValidationContext.get().getArgs());
			return state;
		}
	}

	/**
	 * A validator that attaches the context args to the resulting state
	 */
	static private class TimestampValidator implements ITimestampValidator {

		final private ITimestampValidator basicValidator;

		public TimestampValidator(ITimestampValidator basicValidator) {
			super();
			this.basicValidator = basicValidator;
		}

		@Override
		public IVSTimestamp validate(ITimestampToken token, IDigest digest,
				IValidationParameters parameters) {
			// As for signature containers, only the args are attached; the parameters reach the
			// wrapped validator unchanged.
			IVSTimestamp state = basicValidator.validate(token, digest,
					parameters);
			setArgs(state, ValidationContext.get().getArgs());
			return state;
		}
	}

	/**
	 * Indicates the fact, that an {@link IValidationParameters} instance has
	 * already been extended.
	 */
	final static private Attribute ATTR_EXTENDED = new Attribute(
			InfrastructureValidationContextFactoryProxy.class + ".extended");

	/**
	 * Attribute key under which context args are stored on a validation state; getArgs and setArgs
	 * must use the same key.
	 */
	final static private Attribute STATEATTR_ARGUMENTS = new Attribute(
			"arguments");

	/**
	 * Add our infrastructure providers to {@link IValidationParameters} that
	 * are used in a validation process.
	 * 
	 * @param basicParams
	 * @return extended validation parameters.
	 */
	static public IValidationParameters extendValidationParameters(
			IValidationParameters basicParams) {
		// The marker check makes repeated enrichment a no-op, so nested validators do not wrap
		// composite providers inside composite providers again and again.
		if (basicParams instanceof IAttributeSupport) {
			Boolean extended = (Boolean) ((IAttributeSupport) basicParams)
					.getAttribute(ATTR_EXTENDED);
			if (extended != null && extended) {
				return basicParams;
			}
		}
		// Works on a copy so the caller's parameters are not changed and the marker is set only on
		// the enriched instance.
		ValidationParameters enrichedValidationParams = ValidationParameters
				.copy(basicParams);
		// additional local certificates
		CompositeCertificateProvider additionalCerts = new CompositeCertificateProvider();
		// The global additional provider is registered before the one from the parameters, so it
		// is asked first.
		additionalCerts.registerCertificateProvider(AdditionalCertificateProvider
				.get());
		additionalCerts.registerCertificateProvider(enrichedValidationParams
				.getAdditionalCerts());
		enrichedValidationParams.setAdditionalCerts(additionalCerts);
		// local trusted anchors
		CompositeCertificateProvider trustedCerts = new CompositeCertificateProvider();
		trustedCerts.registerCertificateProvider(TrustedCertificateProvider
				.get());
		trustedCerts.registerCertificateProvider(enrichedValidationParams
				.getTrustedCerts());
		enrichedValidationParams.setTrustedCerts(trustedCerts);
		// crl data are taken from the global validation environment, if
		// configured there and nothing else is configured on "parameters";
		// differing providers are combined.
		ICRLProvider globalCRLProvider = ValidationEnvironment.get()
				.getCRLProvider();
		// Null in parameters takes the global provider; the same instance is kept once; two
		// distinct providers are combined with the parameter one first.
		ICRLProvider crlProvider = enrichedValidationParams.getCRLProvider();
		if (crlProvider == null) {
			// not configured in parameters, choose global configuration
			crlProvider = globalCRLProvider;
		} else if (globalCRLProvider != null
				&& globalCRLProvider != crlProvider) {
			// we have two providers configured...
			CompositeCRLProvider compositeCRLProvider = new CompositeCRLProvider();
			compositeCRLProvider.addDelegateProvider(crlProvider);
			compositeCRLProvider.addDelegateProvider(globalCRLProvider);
			crlProvider = compositeCRLProvider;
		}
		// May still set null when neither the parameters nor the environment configure a CRL
		// provider.
		enrichedValidationParams.setCRLProvider(crlProvider);
		// we are done...
		enrichedValidationParams.setAttribute(ATTR_EXTENDED, true);
		return enrichedValidationParams;
	}

	/**
	 * The common additional args which are usually attached to a
	 * {@link IValidationState}.
	 * 
	 * @param state
	 * @return args
	 */
	static public IArgs getArgs(IValidationState state) {
		// A missing attribute yields a fresh empty args object that is not stored on the state, so
		// changes to it are lost unless passed to setArgs.
		IArgs args = (IArgs) state.getAttribute(STATEATTR_ARGUMENTS);
		if (args == null) {
			args = Args.create();
		}
		return args;
	}

	/**
	 * The common additional args which are usually attached to a
	 * {@link IValidationState}.
	 * 
	 * @param state
	 * @param args
	 */
	static public void setArgs(IValidationState state, IArgs args) {
		state.setAttribute(STATEATTR_ARGUMENTS, args);
	}

	/**
	 * 
	 * @param basicValidationContextFactory
	 *            the factory to proxy
	 */
	public InfrastructureValidationContextFactoryProxy(
			IValidationContextFactory basicValidationContextFactory) {
		super(basicValidationContextFactory);
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args) {
		// Args pass through createValidationContextArgs first so subclasses can adapt them before
		// the wrapped factory sees them.
		IArgs localArgs = createValidationContextArgs(args);
		IValidationContext basicValidationContext = createBasicValidationContext(localArgs);
		// The proxy keeps the wrapped context and replaces only the five validation services below
		// with wrappers around the wrapped context's own services.
		ValidationContextProxy myContext = new ValidationContextProxy(
				basicValidationContext);
		// and overwrite support...
		myContext.setSignatureContainerValidator(new SignatureContainerValidator(
				basicValidationContext.getSignatureContainerValidator()));
		myContext
				.setTimestampValidator(new TimestampValidator(
						basicValidationContext.getTimestampValidator()));
		myContext
				.setCertificateValidator(new CertificateValidator(
						basicValidationContext.getCertificateValidator()));
		myContext
				.setCertificatePathBuilder(new CertificatePathBuilder(
						basicValidationContext.getCertificatePathBuilder()));
		myContext
				.setCertificatePathValidator(new CertificatePathValidator(
						basicValidationContext.getCertificatePathValidator()));
		// The wrappers are set on the returned proxy; the wrapped context itself keeps its
		// original services.
		return myContext;
	}

	/**
	 * Change the {@link IArgs} for the delegated
	 * {@link IValidationContextFactory}
	 * 
	 * @param externalArgs
	 * @return the {@link IArgs} for the delegated validation context creation.
	 */
	protected IArgs createValidationContextArgs(IArgs externalArgs) {
		// Returns the given args unchanged; subclasses override to alter them.
		return externalArgs;
	}

}

/*
 * Builds a fully wired validation context for signatures, containers, certificates, certificate
 * paths, timestamps, OCSP and CRL from an argument map, and hands it out through one shared
 * instance from get(). basicCreateValidationContext first merges the caller's arguments over
 * lazily built defaults, then creates each component, configures it from the merged map and
 * attaches it to a new ValidationContext. A single state caching strategy is shared by the
 * container validator and the signature entry validator; it is taken from the arguments or, if
 * absent, built from the force validation level. The merged map is also stored on the context and
 * on several components, so they all read the same settings.
 */
package de.obvara.security.app.validation.commonpki;

import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.common.CommonValidationContextFactory;
import de.obvara.security.app.validation.common.DefaultSignatureContainerEntryValidator;
import de.obvara.security.app.validation.common.DefaultSignatureContainerValidator;
import de.obvara.security.app.validation.common.EnumForceValidationLevel;
import de.obvara.security.app.validation.common.IStateCachingStrategy;
import de.obvara.security.app.validation.common.StateCachingStrategy;
import de.obvara.security.app.validation.common.ValidationContext;
import de.obvara.tools.component.SingletonClass;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessageBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An IValidationContext factory with some known validation configurations.
 *
 */
@SingletonClass
public class CommonPKIValidationContextFactory extends CommonValidationContextFactory
{

	private static final IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(CommonPKIValidationContextFactory.class);

	/**
	 * Argument keys read from the merged map; the OCSP, HTTP and state caching keys have no entry
	 * in getDefaultArgs and reach components only as part of args, for example through
	 * configureOCSPService.
	 */
	public static final String ARG_CHECK_CRL = "checkCRL";

	public static final String ARG_CHECK_OCSP = "checkOCSP";

	public static final String ARG_OCSP_DEPTH = "ocspDepth";

	public static final String ARG_OCSP_WARN_ON_NO_URL = "ocspWarnOnNoURL";

	public static final String ARG_OCSP_DEFAULT_ACCEPT_PERIOD = "ocspDefaultAcceptPeriod";

	public static final String ARG_HTTP_CONNECT_TIMEOUT = "httpConnectTimeout";

	public static final String ARG_HTTP_READ_TIMEOUT = "httpReadTimeout";

	public static final String ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR = "acceptIntermediateTrustAnchor";

	public static final String ARG_STOP_ON_INTERMEDIATE_TRUSTANCHOR = "stopOnIntermediateTrustAnchor";

	public static final String ARG_VALIDATE_CERTIFICATES = "validateCertificates";

	public static final String ARG_VALIDATE_TIMESTAMPS = "validateTimestamps";

	public static final String ARG_FORCE_VALIDATION = "forceValidation";

	public static final String ARG_STATE_CACHING_STRATEGY = "stateCachingStrategy";

	/**
	 * Created eagerly when the class loads, so get() needs no locking and every caller shares this
	 * one factory and its default map.
	 */
	private final static CommonPKIValidationContextFactory Instance = new CommonPKIValidationContextFactory();

	public static CommonPKIValidationContextFactory get()
	{
		return Instance;
	}

	/**
	 * Built on first use by getDefaultArgs and then reused for every context; it is only read
	 * after that, since applyDefaults copies from it into a fresh map.
	 */
	private IArgs defaultArgs;

	/**
	 * Return a copy of argsin with the default args added where absent.
	 */
	protected IArgs applyDefaults(final IArgs argsin)
	{
		// Defaults are added to the copy so the caller's map is left as it was; because
		// putAllIfAbsent adds only missing keys, a caller value such as checkOCSP=false wins over
		// the default true.
		final IArgs args = argsin.copy();
		ArgTools.putAllIfAbsent(args, getDefaultArgs());
		return args;
	}

	@Override
	protected IValidationContext basicCreateValidationContext(IArgs args)
	{
		// From here on args means the merged map, and every component below receives this same
		// object.
		args = applyDefaults(args);
		final ValidationContext context = new ValidationContext();
		context.setArgs(args);

		// An explicit strategy under stateCachingStrategy takes priority; a value of another type
		// fails this cast with a ClassCastException.
		IStateCachingStrategy stateCachingStrategy = (IStateCachingStrategy) args
				.get(ARG_STATE_CACHING_STRATEGY);
		if (stateCachingStrategy == null)
		{
			// With the defaults applied, forceValidation is FULL unless the caller set it, so the
			// fallback here matters only if the lookup cannot read the stored value.
			EnumForceValidationLevel forceValidationLevel = (EnumForceValidationLevel) ArgTools
					.getEnumItem(args, EnumForceValidationLevel.META,
							ARG_FORCE_VALIDATION, EnumForceValidationLevel.FULL);
			stateCachingStrategy = StateCachingStrategy
					.basic(forceValidationLevel);
		}

		final DefaultSignatureContainerValidator signatureContainerValidator = new DefaultSignatureContainerValidator();
		// The container validator and the signature entry validator below receive the same
		// strategy object, so cached state is shared between them.
		signatureContainerValidator.setStateCachingStrategy(stateCachingStrategy);
		signatureContainerValidator.setArgs(args);
		context.setSignatureContainerValidator(signatureContainerValidator);

		final DefaultSignatureContainerEntryValidator signatureContainerEntryValidator = new DefaultSignatureContainerEntryValidator();
		signatureContainerEntryValidator.setArgs(args);
		context.setSignatureContainerEntryValidator(signatureContainerEntryValidator);

		// The entry validator gets the full args in its constructor and, in addition, explicit
		// certificate and timestamp flags that both default to true.
		final CommonPKISignatureEntryValidator signatureEntryValidator = new CommonPKISignatureEntryValidator(
				args);
		signatureEntryValidator.setStateCachingStrategy(stateCachingStrategy);
		signatureEntryValidator.setValidateCertificates(ArgTools.getBoolStrict(
				args, ARG_VALIDATE_CERTIFICATES, true));
		signatureEntryValidator.setValidateTimestamps(ArgTools.getBoolStrict(
				args, ARG_VALIDATE_TIMESTAMPS, true));
		context.setSignatureEntryValidator(signatureEntryValidator);

		final CommonPKICertificateValidator certificateValidator = new CommonPKICertificateValidator();
		context.setCertificateValidator(certificateValidator);

		final CommonPKICertificatePathBuilder certificatePathBuilder = new CommonPKICertificatePathBuilder();
		// Defaults: intermediate trust anchors are accepted (true), but path building does not
		// stop at them (false).
		certificatePathBuilder.setAcceptIntermediateTrustAnchor(ArgTools
				.getBoolStrict(args, ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR, true));
		certificatePathBuilder
				.setStopOnIntermediateTrustAnchor(ArgTools.getBoolStrict(args,
						ARG_STOP_ON_INTERMEDIATE_TRUSTANCHOR, false));
		context.setCertificatePathBuilder(certificatePathBuilder);

		final CommonPKICertificatePathValidator certificatePathValidator = new CommonPKICertificatePathValidator();
		// Three checkers are registered, in the order policies, attributes, ICCSN.
		certificatePathValidator
				.addCertificateChecker(new CertificatePoliciesChecker());
		certificatePathValidator
				.addCertificateChecker(new CertificateAttributesChecker());
		certificatePathValidator
				.addCertificateChecker(new CertificateICCSNChecker());
		// Both revocation sources are on by default; a caller must pass false explicitly to turn
		// OCSP or CRL off.
		certificatePathValidator.setUseOCSP(ArgTools.getBoolStrict(args,
				ARG_CHECK_OCSP, true));
		certificatePathValidator.setUseCRL(ArgTools.getBoolStrict(args,
				ARG_CHECK_CRL, true));
		context.setCertificatePathValidator(certificatePathValidator);

		final CommonPKIOCSPService ocspService = new CommonPKIOCSPService();
		// The OCSP service takes its settings from the merged args, which is where the OCSP and
		// HTTP keys can apply.
		CommonPKIOCSPTools.configureOCSPService(ocspService, args);
		context.setOCSPService(ocspService);

		// The CRL service and the timestamp validator are created with no argument-based settings.
		final CommonPKICRLService crlService = new CommonPKICRLService();
		context.setCRLService(crlService);

		final CommonPKITimestampValidator timestampValidator = new CommonPKITimestampValidator();
		context.setTimestampValidator(timestampValidator);

		return context;
	}

	/**
	 * synchronized so that concurrent first calls build the default map only once and all callers
	 * see the same instance.
	 */
	protected synchronized IArgs getDefaultArgs()
	{
		if (defaultArgs == null)
		{
			defaultArgs = Args.create();
			defaultArgs.put(ARG_FORCE_VALIDATION, EnumForceValidationLevel.FULL);
			defaultArgs.put(ARG_VALIDATE_CERTIFICATES, true);
			defaultArgs.put(ARG_VALIDATE_TIMESTAMPS, true);
			defaultArgs.put(ARG_ACCEPT_INTERMEDIATE_TRUSTANCHOR, true);
			defaultArgs.put(ARG_STOP_ON_INTERMEDIATE_TRUSTANCHOR, false);
			defaultArgs.put(ARG_CHECK_OCSP, true);
			defaultArgs.put(ARG_CHECK_CRL, true);
		}
		return defaultArgs;
	}

}

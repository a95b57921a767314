/*
 * When the arguments select QES_Auto, wraps the context in a proxy whose certificate, signature
 * entry, timestamp and OCSP services each choose a concrete QES profile for the object they
 * receive. Each call is then forwarded to a context decorated for that profile. The choice is
 * QES_SigG for a German issuer with a date before the end of SigG, and QES_Basic otherwise. For a
 * certificate the date is its generation date or notBefore, for a signature entry its creation
 * date or the current time. A timestamp uses its first signature entry. Each profile context is
 * built through the registry on first use and cached on the base context when that context
 * supports attributes.
 */
package de.obvara.security.app.validation.commonpki.qes;

import de.obvara.security.app.validation.CommonValidationContextDecorator;
import de.obvara.security.app.validation.IValidationContext;
import de.obvara.security.app.validation.IValidationContextDecorator;
import de.obvara.security.app.validation.ValidationContextDecoratorRegistry;
import de.obvara.security.app.validation.commonpki.ValidationContextProxy;
import de.obvara.security.certificate.CertificateTools;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.info.X500PrincipalInfo;
import de.obvara.security.signature.ISignatureContainer;
import de.obvara.security.signature.ISignatureContainerEntry;
import de.obvara.security.signature.ISignatureEntry;
import de.obvara.security.standard.validation.commonpki.CryptoDates;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.attribute.IAttributeSupport;
import de.obvara.tools.functor.IArgs;

import java.io.IOException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.function.Supplier;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Primitive;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A validation context, that forwards the validations to profile based
 * validation contexts.
 */
public class QESValidationContextDecorator extends
		CommonValidationContextDecorator {

	/**
	 * Logs failures to read the generation date, which are then replaced by notBefore.
	 */
	private final static Logger Log = LoggerFactory
			.getLogger(QESValidationContextDecorator.class);
	
	/**
	 * Each lambda picks the profile at call time, so one proxy can send different objects to
	 * different profile contexts; the profile contexts are built from the original context, not
	 * from the proxy.
	 */
	protected IValidationContext basicDecorate(IValidationContext context, IArgs args) {
		ValidationContextProxy myContext = new ValidationContextProxy(context);
		myContext.setCertificateValidator((certificate, params) -> {
			String profileId = getProfile(certificate);
			IValidationContext profileContext = getProfileContext(profileId,
					args, context);
			return profileContext.getCertificateValidator().validate(certificate, params);
		});
		myContext.setSignatureEntryValidator((signatureEntry, digest, parameters) -> {
			String profileId = getProfile(signatureEntry);
			IValidationContext profileContext = getProfileContext(profileId,
					args, context);
			return profileContext.getSignatureEntryValidator().validate(signatureEntry, digest, parameters);
		});
		myContext.setTimestampValidator((timestamp, digest, parameters) -> {
			String profileId = getProfile(timestamp);
			IValidationContext profileContext = getProfileContext(profileId,
					args, context);
			return profileContext.getTimestampValidator().validate(timestamp, digest, parameters);
		});
		// OCSP requests choose their profile from the certificate the same way the certificate
		// validator does, so both reach the same profile context.
		myContext.setOCSPService((certificate, certificatePath, params) -> {
			String profileId = getProfile(certificate);
			IValidationContext profileContext = getProfileContext(profileId,
					args, context);
			return profileContext.getOCSPService().validateCertificate(certificate, certificatePath, params);
		});
		return myContext;
	}

	@Override
	public IValidationContext decorate(IValidationContext context, IArgs args) {
		CommonPKIProfile profile = CommonPKIProfile.get(args);
		// Only QES_Auto is routed; any other profile value returns the input context undecorated.
		if (profile != CommonPKIProfile.QES_Auto) {
			return context;
		}
		return basicDecorate(context, args);
	}

	/**
	 * Never throws for a bad extension: IOException and ParseException are logged at warn, and the
	 * certificate's notBefore is returned instead.
	 */
	protected Date getGenerationDate(IX509Certificate certificate) {
		try {
			// date of certificate generation extension
			ASN1Primitive derDateOfCertGen = CertificateTools
					.getExtensionValue(certificate, "1.3.36.8.3.1");
			ASN1GeneralizedTime dateOfCertGen = ASN1GeneralizedTime
					.getInstance(derDateOfCertGen);
			if (dateOfCertGen != null) {
				return dateOfCertGen.getDate();
			}
		} catch (IOException | ParseException e) {
			Log.warn(e.getMessage(), e);
		}
		return certificate.getNotBefore();
	}

	protected String getIssuerCountry(IX509Certificate certificate) {
		X500PrincipalInfo issuerPrincipal = new X500PrincipalInfo(certificate
				.getIssuerX500Principal());
		// The country may be null; "de".equalsIgnoreCase(null) is false, so such issuers map to
		// QES_Basic.
		return issuerPrincipal.getCountry();
	}

	protected String getProfile(ISignatureEntry signatureEntry) {
		IX509Certificate certificate = null;
		try {
			// If reading the signer certificate fails, the certificate stays null and the entry
			// falls back to QES_Basic, the same as having no certificate.
			certificate = signatureEntry.getSignerCertificate();
		} catch (IOException | CertificateException e) {
			// default behaviour if faulty certificate
		}
		if (certificate == null) {
			// default behaviour if no certificate
			return CommonPKIProfile.QES_Basic.getId();
		}
		String issuerCountry = getIssuerCountry(certificate);
		// The date is passed lazily; because of the short-circuit in the profile check it is read
		// only for German issuers.
		return getProfile(issuerCountry, () -> {
			Date creationTime = signatureEntry.getCreationDate();
			if (creationTime == null) {
				creationTime = new Date();
			}
			return creationTime;
		});
	}

	protected String getProfile(ITimestampToken timestamp) {
		ISignatureContainer signatureContainer = timestamp
				.getSignatureContainer();
		// Only the first container entry decides; a missing container or an empty one gives
		// QES_Basic, and a first entry that is not an ISignatureEntry throws ClassCastException.
		if (signatureContainer != null) {
			Iterator<? extends ISignatureContainerEntry> entries = signatureContainer
					.getEntries().iterator();
			// the first entry is downcast to ISignatureEntry
			if (entries.hasNext()) {
				ISignatureEntry signatureEntry = (ISignatureEntry) entries
						.next();
				return getProfile(signatureEntry);
			}
		}
		// default behaviour if no estimation possible
		return CommonPKIProfile.QES_Basic.getId();
	}

	protected String getProfile(IX509Certificate certificate) {
		String issuerCountry = getIssuerCountry(certificate);
		// Certificates are dated by their generation date, with notBefore as the fallback, rather
		// than by any signing time.
		return getProfile(issuerCountry, () -> getGenerationDate(certificate));
	}

	/**
	 * Estimate the profile from the issuer country and the given date. A German
	 * issuer with a date before the end of SigG maps to QES_SigG, everything
	 * else to QES_Basic.
	 */
	protected String getProfile(String domain, Supplier<Date> date) {
		// For example, issuer country "DE" with a date before END_OF_SIGG gives QES_SigG, while
		// "AT" gives QES_Basic without ever calling the supplier.
		if ("de".equalsIgnoreCase(domain) && date.get().before(CryptoDates.END_OF_SIGG)) {
			return CommonPKIProfile.QES_SigG.getId();
		}
		return CommonPKIProfile.QES_Basic.getId();
	}

	/**
	 * Lookup the validation context for the current specific profileId from the
	 * base context as an attribute with the name "PROFILE_" + id. If required a
	 * new validation context for the profile is created, using the context from
	 * {@link ValidationContextDecoratorRegistry} for the given profile id.
	 */
	protected IValidationContext getProfileContext(String profileId,
			IArgs args, IValidationContext baseContext) {
		IValidationContext profileContext = null;
		String attr = "PROFILE_" + profileId;
		// The cache exists only when the base context supports attributes; otherwise a new profile
		// context is decorated on every call.
		if (baseContext instanceof IAttributeSupport) {
			profileContext = (IValidationContext) ((IAttributeSupport) baseContext)
					.getAttribute(attr);
		}
		if (profileContext == null) {
			IValidationContextDecorator profileDecorator = ValidationContextDecoratorRegistry
					.get().lookupDecorator(profileId);
			// The profile id reaches the profile decorator under "qualificationProfile", put into
			// the result of args.copy() and not into the captured args used by later lookups.
			args = args.copy();
			args.put("qualificationProfile", profileId);
			profileContext = profileDecorator.decorate(baseContext, args);
			if (baseContext instanceof IAttributeSupport) {
				((IAttributeSupport) baseContext).setAttribute(attr,
						profileContext);
			}
		}
		return profileContext;
	}

}

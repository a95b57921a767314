package de.obvara.security.device.signme.device;

import de.galrovex.signme.api.v2.ApiSession;
import de.galrovex.signme.api.v2.gen.Certificate;
import de.galrovex.signme.api.v2.gen.SignMeException;
import de.galrovex.signme.api.v2.gen.SignerStatus;
import de.galrovex.signme.api.v2.gen.VersionAndDate;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.certificate.provider.ICertificateProvider;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.signme.common.ISignMeLevel;
import de.obvara.security.signme.common.IdentityVerificationType;
import de.obvara.security.signme.common.PartnerAccess;
import de.obvara.security.signme.common.SignMeSealingLevel;
import de.obvara.security.signme.common.SignMeSignatureFormat;
import de.obvara.security.signme.common.SignMeSignatureLevel;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.collection.FailedIterator;
import de.obvara.tools.environment.file.FileEnvironment;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.factory.FactoredBy;
import de.obvara.tools.file.PathTools;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.net.IUriProvider;
import de.obvara.tools.string.StringTools;

import java.io.File;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The SignMeDevice specific implementation details.
 */
@FactoredBy(factory = SignMeDeviceProvider.class)
public class SignMeDevice extends CommonDevice<SignMeDeviceProvider> {

	private static final Logger Log = LoggerFactory.getLogger(SignMeDevice.class);

	/** licence product id for signme device */
	public static final String LIC_PRODUCT = "de.obvara.security.device.signme";

	/**
	 * the CallbackUriProvider to use in redirects to provide post-redirect call locations into the application
	 */
	private IUriProvider redirectUriProvider;

	/** the CallbackUriProvider to use for outsourced sign redirects into the application */
	@Deprecated
	private IUriProvider captureUriProvider;

	/** the signme service access management object */
	private PartnerAccess partnerAccess;

	/** the certificate provider currently used in this device */
	private ICertificateProvider certificateProvider;

	/** for consent redirect the name of the opening window */
	private String consentWindowName;
	/** optional consent window specs */
	private String consentWindowSpecs;

	/** the window name used for registration processes */
	private String registrationWindowName;
	/** the window specs used for registration processes */
	private String registrationWindowSpecs;

	/** the window name used for verification processes */
	private String verificationWindowName;
	/** optional verification window specs */
	private String verificationWindowSpecs;

	/**
	 * <code>true</code> if the callback mode in consent processes is "outOfBand".
	 */
	private boolean consentOutOfBand;

	/**
	 * <code>true</code> if the callback mode in device registration processes is "outOfBand".
	 */
	private boolean registrationOutOfBand;

	/**
	 * See {@link #consentOutOfBand} but for verification runs.
	 */
	private boolean verificationOutOfBand;

	/**
	 * If SignMe should check that user confirmation emails have been checked.
	 */
	private boolean checkConfirmationEmail = false;
	
	private boolean enrollmentEnabled = true;

	/**
	 * the identity verification type currently used in this device. See {@link #setIdentityVerificationType}.
	 */
	private IdentityVerificationType identityVerificationType;
	
	
	/**
	 * Custom query string for verification redirect. Default is {@code USERNAME=${username}}
	 */
	private String queryStringVerification = "USERNAME=${username}";

	/**
	 * Custom query string for signature redirect. Default is {@code USERNAME=${username}}
	 */
	private String queryStringSignature = "USERNAME=${username}";

	/**
	 * Custom query string for registration redirect. Default is {@code EMRO=true}
	 */
	private String queryStringRegistration = "EMRO=true";

	
	/**
	 * Path where authorization tokens are stored. If empty, a default path is used.<br>
	 *  If not set, the default is {@code ${profileDir}/devices/${deviceProviderId}/{deviceId}/authorization-tokens} 
	 */
	private String tokenPath;

	/**
	 * Instances are created only through SignMeDeviceProvider.basicCreateInstance, which passes
	 * the "id" argument as the name.
	 */
	protected SignMeDevice(SignMeDeviceProvider deviceProvider, String name) {
		super(deviceProvider, name);
	}

	@Override
	public void configure(IArgs args) throws Exception {
		// The base configuration runs first, so getId() and getDeviceProvider() are usable when
		// the default token path is built below.
		super.configure(args);
		// PartnerAccess MUST be set before init() is called
		PartnerAccess access = getDeviceProvider().getPartnerAccess(args);
		setPartnerAccess(access);
		// "redirectUriProvider" wins over the older key "callbackUriProvider"; if neither is given
		// the provider stays null.
		setRedirectUriProvider((IUriProvider) ArgTools.getObject(args, "redirectUriProvider", ArgTools.getObject(args, "callbackUriProvider", null)));
		setQueryStringSignature(ArgTools.getString(args, "queryStringSignature", getQueryStringSignature()));
		setQueryStringRegistration(ArgTools.getString(args, "queryStringRegistration", getQueryStringRegistration()));
		setQueryStringVerification(ArgTools.getString(args, "queryStringVerification", getQueryStringVerification()));
		setConsentWindowName(ArgTools.getString(args, "consentWindowName", null));
		setConsentWindowSpecs(ArgTools.getString(args, "consentWindowSpecs", null));
		// Consent out-of-band is the base value: registration and verification fall back to it
		// unless they are configured themselves, so this line must stay before those two.
		setConsentOutOfBand(ArgTools.getBoolStrict(args, "consentOutOfBand", false));
		setRegistrationOutOfBand(ArgTools.getBoolStrict(args, "registrationOutOfBand", isConsentOutOfBand()));
		// Registration and verification window names and specs inherit the consent values, so the
		// consent setters above must run first.
		setRegistrationWindowName(ArgTools.getString(args, "registrationWindowName", getConsentWindowName()));
		setRegistrationWindowSpecs(ArgTools.getString(args, "registrationWindowSpecs", getConsentWindowSpecs()));
		setVerificationOutOfBand(ArgTools.getBoolStrict(args, "verificationOutOfBand", isConsentOutOfBand()));
		setVerificationWindowName(ArgTools.getString(args, "verificationWindowName", getConsentWindowName()));
		setVerificationWindowSpecs(ArgTools.getString(args, "verificationWindowSpecs", getConsentWindowSpecs()));
		setEnrollmentEnabled(ArgTools.getBoolStrict(args, "enrollment.enabled", true));
		setCheckConfirmationEmail(ArgTools.getBoolStrict(args, "enrollment.checkConfirmationEmail", false));
		// Without a configured value the type defaults to FT_E_ID; a non-official type is accepted
		// but only logged as a warning.
		setIdentityVerificationType(IdentityVerificationType.create(ArgTools.getString(args, "enrollment.identityVerificationType", IdentityVerificationType.FT_E_ID.getName())));
		if(!getIdentityVerificationType().isOfficial()) {
			Log.warn("{} is using non-official identity verification type {}", this, getIdentityVerificationType());
		}
		setTokenPath(ArgTools.getString(args, "authorization.tokenPath", null));
		// An empty or missing "authorization.tokenPath" falls back to
		// profileDir/devices/<providerId>/<deviceId>/authorization-tokens, so each device gets its
		// own directory.
		if(StringTools.isEmpty(getTokenPath())) {
			setTokenPath(PathTools.join(
					FileEnvironment.get().getProfileDir().toString(),
					"devices",
					getDeviceProvider().getId(),
					getId(),
					"authorization-tokens"));
		}
	}

	/**
	 * Every certificate the SignMe service returns for the id is parsed in the order received.
	 */
	protected IX509PublicKeyCertificate[] createCertificateChain(String certificateId) throws SecurityApplicationException {
		List<Certificate> certificates = signMeGetCertificateChain(certificateId);
		return certificates.stream()
			.map(cert -> cert.getCertificate())
			.map(bytes -> {
				try {
					return X509CertificateFactory.get().createCertificate(bytes);
				} catch( CertificateException e) {
					// CertificateException is checked and cannot leave the lambda, so it is
					// wrapped and the whole stream fails on the first unparsable certificate.
					throw ExceptionTools.wrap(e);
				}
			})
			.toArray(size -> new IX509PublicKeyCertificate[size]);
	}

	/**
	 * Create a file object to store/read authorization tokens at the token path. The file name is the tokenId.
	 *
	 * @return a {@link File}
	 */
	public File createTokenFile(String tokenId) {
		// The token id is used directly as the file name inside the token path directory.
		return new File(PathTools.join(getTokenPath(), tokenId));
	}

	/**
	 * @return the captureUriProvider
	 */
	public IUriProvider getCaptureUriProvider() {
		return captureUriProvider;
	}

	/**
	 * Get a certificate provider for the given username. Currently, there can be only one certificate provider; it is
	 * created with the username of the first call.
	 */
	public ICertificateProvider getCertificateProvider(String username) {
		// The provider is created lazily and cached; later calls with a different username still
		// get the provider bound to the first username.
		if(certificateProvider == null) {
			certificateProvider = new SignMeDeviceCertificateProvider(this, username);
		}
		return certificateProvider;
	}

	/**
	 * @return the consentWindowName
	 */
	public String getConsentWindowName() {
		return consentWindowName;
	}

	/**
	 * @return the consentWindowSpecs
	 */
	public String getConsentWindowSpecs() {
		return consentWindowSpecs;
	}

	public IdentityVerificationType getIdentityVerificationType() {
		return identityVerificationType;
	}

	public PartnerAccess getPartnerAccess() {
		return partnerAccess;
	}

	public ApiSession getPartnerSession() {
		return getPartnerAccess().getApiSession();
	}

	public String getQueryStringRegistration() {
		return queryStringRegistration;
	}

	/**
	 * @return the queryStringSignature
	 */
	public String getQueryStringSignature() {
		return queryStringSignature;
	}

	/**
	 * @return the queryStringVerification
	 */
	public String getQueryStringVerification() {
		return queryStringVerification;
	}

	/**
	 * @return the redirectUriProvider
	 */
	public IUriProvider getRedirectUriProvider() {
		return redirectUriProvider;
	}

	/**
	 * @return the registration window name
	 */
	public String getRegistrationWindowName() {
		return registrationWindowName;
	}

	/**
	 * @return the registration window specs
	 */
	public String getRegistrationWindowSpecs() {
		return registrationWindowSpecs;
	}

	/**
	 * @return the tokenPath
	 */
	public String getTokenPath() {
		return tokenPath;
	}

	/**
	 * @return the verification window name
	 */
	public String getVerificationWindowName() {
		return verificationWindowName;
	}

	/**
	 * @return the verification window specs
	 */
	public String getVerificationWindowSpecs() {
		return verificationWindowSpecs;
	}

	@Override
	protected void initBasic() throws Exception {
		super.initBasic();
		// Login must precede the version call, and the partner access must already be set by
		// configure().
		getPartnerAccess().login();
		// will throw error on unsuccessful SignMe call
		VersionAndDate version = signMeGetVersion();
		Log.info("{} version {}-{}", this, version.getVersion(), version.getDate());
	}

	public boolean isCheckConfirmationEmail() {
		return checkConfirmationEmail;
	}

	/**
	 * @return <code>true</code> if callback mode in consent processes is "outOfBand".
	 */
	public boolean isConsentOutOfBand() {
		return consentOutOfBand;
	}

	public boolean isEnrollmentEnabled() {
		return enrollmentEnabled;
	}

	/**
	 * @return <code>true</code> if callback mode in device registration processes is "outOfBand".
	 */
	public boolean isRegistrationOutOfBand() {
		return registrationOutOfBand;
	}

	/**
	 * @return <code>true</code> if callback mode in verification (capture) processes is "outOfBand".
	 */
	public boolean isVerificationOutOfBand() {
		return verificationOutOfBand;
	}

	@Override
	public Iterator<IPrincipal> listPrincipals(IPrincipalFilter filter) {
		// Failures are not thrown; they are delivered through a FailedIterator so callers see them
		// while iterating.
		try {
			List<IPrincipal> principals = new ArrayList<>();
			// Only SignMePrincipalFilter carries a username; any other filter yields an empty
			// iterator.
			if(filter instanceof SignMePrincipalFilter) {
				SignMePrincipalFilter tempFilter = (SignMePrincipalFilter) filter;
				String username = tempFilter.getUsername();
				// Candidates are listed in the fixed order qualified, advanced, basic signature,
				// then qualified seal; each one is still subject to the filter.
				listPrincipalsAdd(principals, username, SignMeSignatureLevel.QUALIFIED, filter);
				listPrincipalsAdd(principals, username, SignMeSignatureLevel.ADVANCED, filter);
				listPrincipalsAdd(principals, username, SignMeSignatureLevel.BASIC, filter);
				listPrincipalsAdd(principals, username, SignMeSealingLevel.QUALIFIED_SEAL, filter);
			}
			return principals.iterator();
		} catch(Exception e) {
			return new FailedIterator(e);
		}
	}

	protected void listPrincipalsAdd(List<IPrincipal> principals, String username, ISignMeLevel level, IPrincipalFilter filter)
			throws SecurityApplicationException {
		// Signer status is always queried for the CAdES signature type digest, whatever format is
		// used later.
		SignMeSignatureFormat format = SignMeSignatureFormat.CADES;

		String signatureType = SignMeTools.getSignatureTypeDigest(level, format);

		// Sealing principals are created with a null status.
		SignerStatus status = null;
		if(!level.isSealing()) {
			// sealing levels have no signer status
			status = signMeGetSignerStatus(username, signatureType);
		}
		SignMePrincipal principal = new SignMePrincipal(this, username, level, status);
		if(filter.accept(principal)) {
			principals.add(principal);
		}
	}

	public void setCaptureUriProvider(IUriProvider captureUriProvider) {
		this.captureUriProvider = captureUriProvider;
	}

	public void setCheckConfirmationEmail(boolean checkConfirmationEmail) {
		this.checkConfirmationEmail = checkConfirmationEmail;
	}

	/**
	 * Set to <code>true</code> if callback mode in consent processes is "outOfBand".<br>
	 * For details about "outOfBand" see the SignMe documentation.
	 *
	 * @param outOfBand <code>true</code> for outOfBand in consent processes
	 */
	public void setConsentOutOfBand(boolean outOfBand) {
		this.consentOutOfBand = outOfBand;
	}

	public void setConsentWindowName(String consentWindowName) {
		this.consentWindowName = consentWindowName;
	}

	public void setConsentWindowSpecs(String consentWindowSpecs) {
		this.consentWindowSpecs = consentWindowSpecs;
	}

	public void setEnrollmentEnabled(boolean enrollmentEnabled) {
		this.enrollmentEnabled = enrollmentEnabled;
	}

	public void setIdentityVerificationType(IdentityVerificationType identityVerificationType) {
		this.identityVerificationType = identityVerificationType;
	}

	public void setPartnerAccess(PartnerAccess access) {
		this.partnerAccess = access;
	}

	public void setQueryStringRegistration(String queryStringRegistration) {
		this.queryStringRegistration = queryStringRegistration;
	}

	/**
	 * @param queryStringSignature the queryStringSignature to set
	 */
	public void setQueryStringSignature(String queryStringSignature) {
		this.queryStringSignature = queryStringSignature;
	}

	/**
	 * @param queryStringVerification the queryStringVerification to set
	 */
	public void setQueryStringVerification(String queryStringVerification) {
		this.queryStringVerification = queryStringVerification;
	}

	public void setRedirectUriProvider(IUriProvider baseUriProvider) {
		this.redirectUriProvider = baseUriProvider;
	}

	/**
	 * Set to <code>true</code> if callback mode in device registration processes is "outOfBand".<br>
	 * For details about "outOfBand" see the SignMe documentation.
	 *
	 * @param outOfBand <code>true</code> for outOfBand in device registration processes
	 */
	public void setRegistrationOutOfBand(boolean outOfBand) {
		this.registrationOutOfBand = outOfBand;
	}

	public void setRegistrationWindowName(String registrationWindowName) {
		this.registrationWindowName = registrationWindowName;
	}

	public void setRegistrationWindowSpecs(String registrationWindowSpecs) {
		this.registrationWindowSpecs = registrationWindowSpecs;
	}

	/**
	 * @param tokenPath the tokenPath to set
	 */
	public void setTokenPath(String tokenPath) {
		this.tokenPath = tokenPath;
	}

	/**
	 * Set to <code>true</code> if callback mode in verification (capture) processes is "outOfBand".<br>
	 * For details about "outOfBand" see the SignMe documentation.
	 *
	 * @param outOfBand <code>true</code> for outOfBand in verification processes
	 */
	public void setVerificationOutOfBand(boolean outOfBand) {
		this.verificationOutOfBand = outOfBand;
	}

	public void setVerificationWindowName(String verificationWindowName) {
		this.verificationWindowName = verificationWindowName;
	}

	public void setVerificationWindowSpecs(String verificationWindowSpecs) {
		this.verificationWindowSpecs = verificationWindowSpecs;
	}

	/**
	 * Trigger a call to {@link ApiSession#getCertificate(String, boolean)}.
	 *
	 * @param certificateId the key ID for the certificate chain to request
	 *
	 * @return certificate chain
	 *
	 * @throws SecurityApplicationException
	 */
	protected List<Certificate> signMeGetCertificateChain(String certificateId) throws SecurityApplicationException {
		try {
			// The second argument requests the full chain, not only the end-entity certificate.
			return getPartnerSession().getCertificate(certificateId, true);
		} catch(Exception e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Trigger a call to the partner session's getSignerStatus.
	 *
	 * @param username      the user id
	 * @param signatureType the SignMe signature type
	 *
	 * @throws SecurityApplicationException
	 */
	protected SignerStatus signMeGetSignerStatus(String username, String signatureType) throws SecurityApplicationException {
		try {
			// The last two arguments are passed as null.
			return getPartnerSession().getSignerStatus(signatureType, username, null, null);
		} catch(Exception e) {
			throw new SecurityApplicationException(e);
		}
	}

	/**
	 * Try to grab version information about used SignMe server.
	 *
	 * @return a {@link VersionAndDate}
	 *
	 * @throws SignMeException in case of SignMe framework errors
	 */
	protected VersionAndDate signMeGetVersion() throws SignMeException {
		return getPartnerSession().getVersion();
	}
}

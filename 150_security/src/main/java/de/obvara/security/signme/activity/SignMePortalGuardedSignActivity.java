package de.obvara.security.signme.activity;

import de.galrovex.signme.api.v2.ApiSession;
import de.galrovex.signme.api.v2.ECDSAChallengeSigner;
import de.galrovex.signme.api.v2.gen.Certificate;
import de.galrovex.signme.api.v2.gen.IdentityVerificationProcess;
import de.galrovex.signme.api.v2.gen.SignatureProcess;
import de.galrovex.signme.api.v2.gen.SignerStatus;
import de.galrovex.signme.api.v2.gen.Token;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.certificate.X509CertificateFactory;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.signme.common.ISignMeLevel;
import de.obvara.security.signme.common.IdentityVerificationType;
import de.obvara.security.signme.common.SignMeSignatureFormat;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.net.IUriProvider;
import de.obvara.tools.string.StringTools;

import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * The sign-me signing flow of one user, guarded by the sign-me portal: registration and identity
 * verification of the user, a signature process for the documents, the user's consent in the
 * portal and polling until the signatures are there. The activity finishes with the signatures in
 * the order of the documents.
 *
 * @param <P>
 *            the type of the parent activity
 */
public class SignMePortalGuardedSignActivity<P extends IActivity<?>> extends CommonActivity<List<byte[]>, P> {

	/** the placeholder for the user name in the query strings */
	public static final String VAR_USERNAME = "${username}"; //$NON-NLS-1$

	/**
	 * Used by every sign-me call in this class; it must be set before any enter or sign method
	 * runs.
	 */
	private ApiSession session;

	private String username;

	/**
	 * Null counts as neither registered nor identified, so both the registration step and the
	 * verification step are started.
	 */
	private SignerStatus signerStatus;

	private ISignMeLevel signatureLevel;

	/**
	 * Used by signPrepare when no other format is set.
	 */
	private SignMeSignatureFormat signatureFormat = SignMeSignatureFormat.CMS_BASIC;

	private ECDSAChallengeSigner challengeSigner;

	private IdentityVerificationType identityVerificationType;

	private boolean checkConfirmationEmail;

	private IUriProvider redirectUriProvider;

	private String redirectParamName;

	private String redirectParamValue;

	private String queryString;

	private String queryStringRegistration;

	private String queryStringVerification;

	private SignatureProcess signatureProcess;

	/**
	 * Set by signPrepare; an empty array when the user has no token for the level.
	 */
	private IX509PublicKeyCertificate[] certificatePath;

	private String registrationInteractionUrl;

	private String identityVerificationProcessId;

	private String identityVerificationInteractionUrl;

	private String consentInteractionUrl;

	public SignMePortalGuardedSignActivity() {
		super();
	}

	/**
	 * Append <code>query</code> (with the user name put in) to <code>url</code>.
	 */
	protected String appendQuery(String url, String query) {
		if (StringTools.isEmpty(query)) {
			return url;
		}
		// The user name is URL-encoded before it is put in, and a null name becomes empty. For
		// example, url "p?a=1" and query "u=${username}" with user "a b" give "p?a=1&u=a+b".
		String expanded = query.replace(VAR_USERNAME, encode(getUsername()));
		return url + (url.contains("?") ? "&" : "?") + expanded; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * Poll the signature process once: signed finishes this activity with the signatures, failed
	 * fails it, canceled cancels it; otherwise nothing changes.
	 */
	public void checkSignatureProcessState() {
		// Once the activity is done, polling returns without contacting sign-me.
		if (isDone()) {
			return;
		}
		try {
			SignatureProcess process = getSession().getSignatureProcess(requireSignatureProcess().getSignatureProcessId());
			// Stored before the switch, so getSignatureProcess shows the latest state even while
			// the process is still pending.
			signatureProcess = process;
			switch (process.getState()) {
			case SIGNED:
				// The signatures are fetched by process id and become the result of the activity.
				finish(getSession().getSignatures(process.getSignatureProcessId()));
				break;
			case FAILED:
				fail(new CommonSecurityException("sign-me signature process " //$NON-NLS-1$
						+ process.getSignatureProcessId() + " failed")); //$NON-NLS-1$
				break;
			case CANCELED:
				cancel();
				break;
			default:
				// still waiting for the consent or the signatures
				break;
			}
		} catch (Exception e) {
			// Any error while polling, including the absence of a signature process, fails the
			// activity through SignMeTools.handleError instead of throwing.
			fail(SignMeTools.handleError(e));
		}
	}

	protected IInteraction<Void, Void> createInteraction(CompletableFuture<Void> completable) {
		// The interaction only exposes the future. In this class the future is completed only when
		// a step is skipped or fails.
		return () -> completable;
	}

	/**
	 * The URI the portal sends the user back to, with the redirect parameter, or <code>null</code>
	 * without a redirect provider (out of band).
	 */
	protected String createRedirectUri() {
		if (getRedirectUriProvider() == null) {
			return null;
		}
		URI uri = getRedirectUriProvider().getUri();
		String value = uri.toString();
		// The parameter is added only when the name is non-empty and the value is non-null; an
		// empty value still gives "name=".
		if (!StringTools.isEmpty(getRedirectParamName()) && getRedirectParamValue() != null) {
			// For example, provider URI "cb?x=1", name "id" and value "a/b" give
			// "cb?x=1&id=a%2Fb".
			value += (value.contains("?") ? "&" : "?") + encode(getRedirectParamName()) + "=" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					+ encode(getRedirectParamValue());
		}
		return value;
	}

	protected String encode(String value) {
		// Null becomes empty. Form encoding in UTF-8 turns a space into "+".
		return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8); //$NON-NLS-1$
	}

	/**
	 * Start the consent of the user to the signature process in the portal; the interaction is
	 * completed when the user comes back.
	 */
	public IInteraction<Void, Void> enterConsentInteraction() {
		CompletableFuture<Void> completable = new CompletableFuture<>();
		try {
			SignatureProcess process = requireSignatureProcess();
			// appendQuery puts the user name into the configured query string here as well.
			consentInteractionUrl = appendQuery(process.getConsentUrl(), getQueryString());
			String redirect = createRedirectUri();
			if (redirect != null) {
				// The redirect URI is encoded again as a whole, so its own "?" and "&" stay inside
				// the one redirectUri parameter.
				consentInteractionUrl = appendQuery(consentInteractionUrl, "redirectUri=" + encode(redirect)); //$NON-NLS-1$
			}
		} catch (Exception e) {
			// Errors are not thrown: the returned interaction carries them.
			completable.completeExceptionally(SignMeTools.handleError(e));
		}
		return createInteraction(completable);
	}

	/**
	 * Start the registration of the user in the portal; a registered user needs none and gets a
	 * completed interaction.
	 */
	public IInteraction<Void, Void> enterRegistrationInteraction() {
		CompletableFuture<Void> completable = new CompletableFuture<>();
		// A null status counts as not registered.
		if (getSignerStatus() != null && getSignerStatus().isRegistered()) {
			completable.complete(null);
			return createInteraction(completable);
		}
		try {
			// The redirect URI goes to sign-me as a separate argument, not through appendQuery.
			String url = getSession().getRegistrationUrl(getUsername(), createRedirectUri());
			registrationInteractionUrl = appendQuery(url, getQueryStringRegistration());
		} catch (Exception e) {
			completable.completeExceptionally(SignMeTools.handleError(e));
		}
		return createInteraction(completable);
	}

	/**
	 * Start the identity verification of the user; an identified user needs none and gets a
	 * completed interaction.
	 */
	public IInteraction<Void, Void> enterVerificationInteraction() {
		CompletableFuture<Void> completable = new CompletableFuture<>();
		if (getSignerStatus() != null && getSignerStatus().isIdentified()) {
			completable.complete(null);
			return createInteraction(completable);
		}
		try {
			// Without a configured type, sign-me is asked with a null type name.
			String type = getIdentityVerificationType() == null ? null : getIdentityVerificationType().getName();
			IdentityVerificationProcess process = getSession().startIdentityVerification(getUsername(), type,
					isCheckConfirmationEmail(), createRedirectUri());
			// The process id and the interaction URL stay null when this step is skipped or fails.
			identityVerificationProcessId = process.getProcessId();
			identityVerificationInteractionUrl = appendQuery(process.getInteractionUrl(), getQueryStringVerification());
		} catch (Exception e) {
			completable.completeExceptionally(SignMeTools.handleError(e));
		}
		return createInteraction(completable);
	}

	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	public ECDSAChallengeSigner getChallengeSigner() {
		return challengeSigner;
	}

	public String getConsentInteractionUrl() {
		return consentInteractionUrl;
	}

	public String getIdentityVerificationInteractionUrl() {
		return identityVerificationInteractionUrl;
	}

	public String getIdentityVerificationProcessId() {
		return identityVerificationProcessId;
	}

	public IdentityVerificationType getIdentityVerificationType() {
		return identityVerificationType;
	}

	public String getQueryString() {
		return queryString;
	}

	public String getQueryStringRegistration() {
		return queryStringRegistration;
	}

	public String getQueryStringVerification() {
		return queryStringVerification;
	}

	public String getRedirectParamName() {
		return redirectParamName;
	}

	public String getRedirectParamValue() {
		return redirectParamValue;
	}

	public IUriProvider getRedirectUriProvider() {
		return redirectUriProvider;
	}

	public String getRegistrationInteractionUrl() {
		return registrationInteractionUrl;
	}

	public ApiSession getSession() {
		return session;
	}

	public SignMeSignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	public ISignMeLevel getSignatureLevel() {
		return signatureLevel;
	}

	/**
	 * @return the current signature process, <code>null</code> before {@link #signPrepare()}
	 */
	public SignatureProcess getSignatureProcess() {
		return signatureProcess;
	}

	public SignerStatus getSignerStatus() {
		return signerStatus;
	}

	public String getUsername() {
		return username;
	}

	public boolean isCheckConfirmationEmail() {
		return checkConfirmationEmail;
	}

	/**
	 * The certificate chain of the user's token for the signature level, empty without token.
	 */
	protected IX509PublicKeyCertificate[] loadCertificatePath() throws Exception {
		// Needs the signature level to be set; its capabilities select the token.
		Optional<Token> token = SignMeTools.signMeGetToken(getSession(), getUsername(),
				getSignatureLevel().getCapabilities());
		if (token.isEmpty()) {
			return new IX509PublicKeyCertificate[0];
		}
		List<IX509PublicKeyCertificate> chain = new ArrayList<>();
		// The chain keeps the order in which sign-me returns the certificates.
		for (Certificate certificate : getSession().getCertificate(token.get().getCertificateId(), true)) {
			// The cast expects the factory to create an IX509PublicKeyCertificate; any other
			// result throws ClassCastException.
			chain.add((IX509PublicKeyCertificate) X509CertificateFactory.get()
					.createCertificate(certificate.getCertificate()));
		}
		return chain.toArray(new IX509PublicKeyCertificate[chain.size()]);
	}

	protected SignatureProcess requireSignatureProcess() {
		// Consent, polling and signUpdate all need signPrepare to have run first.
		if (signatureProcess == null) {
			throw new CommonSecurityException("no sign-me signature process"); //$NON-NLS-1$
		}
		return signatureProcess;
	}

	public void setChallengeSigner(ECDSAChallengeSigner challengeSigner) {
		this.challengeSigner = challengeSigner;
	}

	public void setCheckConfirmationEmail(boolean checkConfirmationEmail) {
		this.checkConfirmationEmail = checkConfirmationEmail;
	}

	public void setIdentityVerificationType(IdentityVerificationType identityVerificationType) {
		this.identityVerificationType = identityVerificationType;
	}

	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public void setQueryStringRegistration(String queryStringRegistration) {
		this.queryStringRegistration = queryStringRegistration;
	}

	public void setQueryStringVerification(String queryStringVerification) {
		this.queryStringVerification = queryStringVerification;
	}

	public void setRedirectParamName(String redirectParamName) {
		this.redirectParamName = redirectParamName;
	}

	public void setRedirectParamValue(String redirectParamValue) {
		this.redirectParamValue = redirectParamValue;
	}

	public void setRedirectUriProvider(IUriProvider redirectUriProvider) {
		this.redirectUriProvider = redirectUriProvider;
	}

	public void setSession(ApiSession session) {
		this.session = session;
	}

	public void setSignatureFormat(SignMeSignatureFormat signatureFormat) {
		this.signatureFormat = signatureFormat;
	}

	public void setSignatureLevel(ISignMeLevel signatureLevel) {
		this.signatureLevel = signatureLevel;
	}

	public void setSignerStatus(SignerStatus signerStatus) {
		this.signerStatus = signerStatus;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Create the signature process on sign-me for the user, level and format, and load the
	 * certificate path of the user's token.
	 */
	public SignatureProcess signPrepare() throws Exception {
		// The signature type comes from level and format, so both must be set; the format has a
		// default.
		String signatureType = SignMeTools.getSignatureTypeDigest(getSignatureLevel(), getSignatureFormat());
		// Replaces any earlier process, so a second signPrepare starts over.
		signatureProcess = getSession().createSignatureProcess(getUsername(), signatureType, getChallengeSigner());
		// If loading the chain throws, the new process is already stored and certificatePath keeps
		// its old value.
		certificatePath = loadCertificatePath();
		return signatureProcess;
	}

	/**
	 * Hand the digests of <code>tasks</code> with their names to the signature process.
	 */
	public void signUpdate(List<SignatureTask> tasks) throws Exception {
		// Parallel lists: entry i of names and entry i of hashes both belong to task i.
		List<String> names = new ArrayList<>();
		List<byte[]> hashes = new ArrayList<>();
		for (SignatureTask task : tasks) {
			names.add(task.name);
			// Only the digest of the data to be signed goes to sign-me.
			hashes.add(task.toBeSignedData.getDigest().getBytes());
		}
		// Requires signPrepare first; an empty task list is passed on as two empty lists.
		getSession().addDocuments(requireSignatureProcess().getSignatureProcessId(), names, hashes);
	}
}

/*
 * Runs one remote signing session for a group of child signers, each made by createChild and kept
 * in creation order. Completing the root conversation, right after each createChild outside batch
 * mode or at signCommit in batch mode, starts one service transaction per current child and then
 * an authentication conversation that redirects the browser. On success each child receives the zb
 * token of its token pair, in order. commit waits on every child's whenSigned in turn, collects
 * the results, books the license and publishes the outcome, or aborts, fails and disposes the
 * children on error. Changes to the child list happen under the shared lock.
 */
package de.obvara.security.device.upreg;

import de.obvara.security.app.AuthenticationCanceled;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.signature.ISigner;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.upreg.client.HashAlgorithm;
import de.obvara.security.device.upreg.client.TokenPair;
import de.obvara.security.device.upreg.client.UPRegServiceClient;
import de.obvara.security.device.upreg.client.UPRegServiceException;
import de.obvara.security.device.upreg.service.AuthenticateRequest;
import de.obvara.security.device.upreg.service.AuthenticateResponse;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ISignatureDataList;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureDataList;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.digest.IDigest;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.jaxrs.RequestContext;
import de.obvara.tools.message.IMessageBundle;

import jakarta.ws.rs.ProcessingException;

import java.net.URI;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("deprecation")
public class UPRegSigner extends CommonSecurityApplication implements ISigner {

	/**
	 * Argument keys read by UPRegSignerFactory, which rejects creation when either is missing.
	 */
	public static final String ARG_CANTON = "canton";

	public static final String ARG_DOMAIN = "domain";

	/**
	 * Holds the name of every HashAlgorithm constant in an unmodifiable set, returned as is by
	 * getSupportedHashAlgorithmNames.
	 */
	public static final Collection<String> SUPPORTED_HASH_ALGORITHM_NAMES = Stream.of(HashAlgorithm.values())
			.map(HashAlgorithm::getName)
			.collect(Collectors.toUnmodifiableSet());

	private static final String PREFERRED_HASH_ALGORITHM_NAME = HashAlgorithm.SHA3_256.getName();

	private static final String AUTHENTICATION_START_PATH = "upreg/start-authentication.html";

	/**
	 * Return codes of AuthenticateResponse checked in authenticate; any other code fails the
	 * conversation.
	 */
	private static final String AUTHENTICATION_SUCCESS = "1";

	private static final String AUTHENTICATION_CANCELED = "2";

	private static final String AUTHENTICATION_ERROR = "3";

	private static final IMessageBundle Messages = PACKAGE.Messages;

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Order matters: assignZbTokens hands out tokens by position and commit collects signatures in
	 * this order.
	 */
	private List<ParameterizedUPRegSigner> children = new ArrayList<>();

	private UPRegDevice device;

	private String canton;

	private String domain;

	private int approximatedContainerSize;

	private boolean batchMode;

	/**
	 * Completed by start(); completing it fires the chain built in the constructor.
	 */
	private IConversation<Void> rootConversation;

	/**
	 * The tail of that chain, which finishes once every child has its zb token; children reach it
	 * through whenAuthenticated().
	 */
	private IConversation<Void> whenAuthenticated;

	public UPRegSigner(UPRegDevice device) {
		super(device);
		this.device = device;
		rootConversation = new Conversation(this.toString() + "-root");

		whenAuthenticated = rootConversation
			.thenCompose(nothing -> {
				// Read when the root completes, not at construction, so the transaction count
				// matches the children present at start().
				int signatureCount = children.size();
				List<TokenPair> tokenPairs = startTransactions(signatureCount);
				return authenticate(tokenPairs);
			})
			.thenAccept(tokenPairs -> assignZbTokens(tokenPairs));
	}

	/**
	 * Pairs tokens with children by position, so the first token pair goes to the first child; it
	 * expects at least one pair per child, since Iterator.next throws once the pairs run out.
	 */
	private void assignZbTokens(List<TokenPair> tokenPairs) {
		logger.trace("{}: assignZbTokens()", this);
		Iterator<TokenPair> tokenPairIterator = tokenPairs.iterator();

		synchronized (lock) {
			children.forEach(
					child -> child.assignZbToken(tokenPairIterator.next()
						.getZbToken()));
		}
	}

	/**
	 * Builds a conversation whose reply redirects to the start page, attaches the authenticate
	 * request to it and publishes it, then checks the reply it completes with.
	 */
	private IConversation<List<TokenPair>> authenticate(List<TokenPair> tokenPairs) {
		logger.trace("{}: authenticate()", this);
		IConversation<AuthenticateResponse> conversation = new Conversation(this.toString() + "-authenticate");

		conversation.setReplyStage(new HttpRedirectStage(getAuthenticationRedirectUri(conversation), false, false));

		List<String> authTokens = tokenPairs
			.stream()
			.map(TokenPair::getAuthToken)
			.toList();
		// The handle serves as both the redirect's state parameter and the provider session id, so
		// the check below ties a reply to this very conversation.
		String sessionId = conversation.getHandle();
		Conversations.setAuthenticateRequest(
				conversation,
				new AuthenticateRequest(
					getServiceClient().getAuthenticateEndpoint(),
					authTokens,
					domain,
					canton,
					device.getProviderId(),
					sessionId,
					device.getCallbackPort()));
		// Published so that the handle carried by the redirect can find this conversation again.
		ConversationRegistry.publishForLifetime(conversation);
		logger.trace("{}: published {} for redirection", this, conversation);

		return conversation
			.thenApply(
					result -> {
						AuthenticateResponse response = result;
						if (!sessionId.equals(response.getProviderSessionId())) {
							throw new SecurityApplicationException(Messages.getString("UPRegSigner.invalidAuthenticationResponse")); //$NON-NLS-1$
						}
						logger.trace("{}: authentication finished -> {}", this, response.getReturnCode());

						// Code "1" passes the original token pairs on unchanged, "2" becomes a
						// cancellation, and "3" an error carrying the service's message.
						switch (response.getReturnCode()) {
						case AUTHENTICATION_SUCCESS:
							return tokenPairs;

						case AUTHENTICATION_CANCELED:
							throw new AuthenticationCanceled(Messages.getString("UPRegSigner.authenticationCanceledByUser")); //$NON-NLS-1$

						case AUTHENTICATION_ERROR:
							throw new SecurityApplicationException(
									Messages.getString("UPRegSigner.authenticationError", response.getMessage())); //$NON-NLS-1$

						default:
							throw new SecurityApplicationException(
									Messages.getString("UPRegDocumentSigner.unknownAuthenticationResult")); //$NON-NLS-1$
						}
					});
	}

	/**
	 * No certificate path is kept; getCertificatePath returns null.
	 */
	public void buildCertificatePath() {
		// nop
	}

	/**
	 * Waits on the children one after another and ends the session: license booking and publishing
	 * on success, or abort, notification and failing of the children on error; both ways dispose
	 * the children.
	 */
	private IConversation<ISignatureDataList> commit() {
		List<ISignatureData> signatures = new ArrayList<>();
		// A completed start lets the loop chain each child the same way; with no children the
		// success path runs on an empty list and reserves 0.
		IConversation<?> conversation = Conversation.completed(null);
		for (ParameterizedUPRegSigner child : children) {
			conversation = conversation
				.thenCompose(nothing -> child.whenSigned())
				.thenAccept(signatures::add);
		}
		return conversation
			.thenApply(
					nothing -> {
						logger.trace("{}: commit() -> success", this);
						// For example, three signed children reserve 3 before the booking commits.
						licenseReserve(signatures.size());
						licenseBookingCommit();
						publishOk();
						disposeChildren();
						return (ISignatureDataList) SignatureDataList.create(signatures);
					})
			.exceptionally(
					exception -> {
						logger.trace("{}: commit() -> fail", this, exception);
						licenseBookingAbort();
						if (ExceptionTools.isCancellation(exception)) {
							publishCancel();
						} else {
							publishFail(exception);
						}
						sendNotificationFailed(exception);
						failChildren(exception);
						disposeChildren();
						// Rethrown so that the caller's conversation fails too, after the cleanup
						// above.
						throw Conversation.rethrowable(exception);
					});
	}

	/**
	 * In batch mode the commit phase can be deferred until all child
	 * signatures have been created.
	 */
	IConversation<?> commitIfNecessary() {
		return batchMode ? Conversation.completed(null) : commit();
	}

	/**
	 * Create a nested signer.
	 *
	 * @return A nested signer.
	 */
	public ParameterizedUPRegSigner createChild(
			String reason,
			byte[] lastSignature,
			IDigest signedDigest,
			int signedRevision) {
		ParameterizedUPRegSigner child;
		// lock comes from the superclass; it guards the list against concurrent creation, disposal
		// and token assignment.
		synchronized (lock) {
			child = new ParameterizedUPRegSigner(this, reason, lastSignature, signedDigest, signedRevision);
			children.add(
					child);
		}
		logger.trace("{}: createChild() -> {}", this, child);
		// Outside batch mode the root completes at once, so authentication starts for the children
		// present right now.
		if (!batchMode) {
			start();
		}
		return child;
	}

	private void disposeChildren() {
		synchronized (lock) {
			// Disposes each child before clearing, so none stays reachable in a disposed state.
			children.forEach(ParameterizedUPRegSigner::dispose);
			children.clear();
		}
	}

	private void failChildren(Throwable throwable) {
		synchronized (lock) {
			children.forEach(
					child -> child.fail(
							throwable));
		}
	}

	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return null;
	}

	public int getApproximatedContainerSize() {
		return approximatedContainerSize;
	}

	public void setApproximatedContainerSize(int size) {
		approximatedContainerSize = size;
	}

	/**
	 * Resolves against the current request's URI context, e.g.
	 * ".../upreg/start-authentication.html?state=<handle>".
	 */
	private URI getAuthenticationRedirectUri(IConversation<?> conversation) {
		return RequestContext.get()
			.getUriBuilderContext()
			.path(AUTHENTICATION_START_PATH)
			.queryParam("state", conversation.getHandle())
			.build();
	}

	public String getCanton() {
		return canton;
	}

	public IX509PublicKeyCertificate[] getCertificatePath() {
		return null;
	}

	public String getDomain() {
		return domain;
	}

	public String getEncryptionAlgorithmName() {
		return "RSA";
	}

	/**
	 * Always null; setHashAlgorithmName ignores its argument, so this never changes.
	 */
	public String getHashAlgorithmName() {
		return null;
	}

	public String getPreferredHashAlgorithmName() {
		return PREFERRED_HASH_ALGORITHM_NAME;
	}

	public IPrincipal getPrincipal() {
		return null;
	}

	@Override
	protected String getPublishCodePrefix() {
		return "sign";
	}

	public UPRegServiceClient getServiceClient() {
		return device.getServiceClient();
	}

	public SignatureFormat getSignatureFormat() {
		return null;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_HASH_ALGORITHM_NAMES;
	}

	public boolean isBasic() {
		return false;
	}

	public void setCanton(String canton) {
		this.canton = canton;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setHashAlgorithmName(String hashAlgorithmName) throws SecurityApplicationException {
		// nop
	}

	public void setSignatureFormat(SignatureFormat signatureFormat) {
		// nop
	}

	public void setSignatureOptions(SignatureOptions signatureOptions) {
		// nop
	}

	/**
	 * Direct signing always fails; signatures must go through createChild.
	 */
	public IConversation<ISignatureData> sign(IToBeSignedData toBeSigned) {
		return Conversation.failed(new UnsupportedOperationException("Can only sign via child signer"));
	}

	/**
	 * Only allowed after signBegin; it drops the children without completing the root or touching
	 * the license booking.
	 */
	public IConversation<Void> signAbort() {
		logger.trace("{}: signAbort()", this);
		if (!batchMode) {
			return Conversation.failed(new SecurityApplicationException("Not in batch mode"));
		}
		disposeChildren();
		return Conversation.completed(null);
	}

	public IConversation<Void> signBegin() {
		logger.trace("{}: signBegin()", this);
		// Nothing in this class sets it back to false.
		batchMode = true;
		return Conversation.completed(null);
	}

	public IConversation<ISignatureDataList> signCommit() {
		logger.trace("{}: signCommit()", this);

		// Completing the root starts the transactions for all children collected since signBegin;
		// commit then waits for them.
		start();
		return commit();
	}

	/**
	 * Not used in this application
	 */
	public IConversation<Void> signPrepare() {
		logger.trace("{}: signPrepare()", this);
		return Conversation.completed(null);
	}

	private void start() {
		rootConversation.complete(null);
	}

	/**
	 * Wraps transport and service exceptions in a SecurityApplicationException that keeps the
	 * cause.
	 */
	private List<TokenPair> startTransactions(int count) throws SecurityApplicationException {
		logger.trace("{}: startTransactions()", this);
		try {
			return getServiceClient().startTransactions(count);
		} catch (ProcessingException | UPRegServiceException e) {
			throw new SecurityApplicationException(Messages.getString("UPRegSigner.failedToStartTransactions"), e); //$NON-NLS-1$
		}
	}

	IConversation<Void> whenAuthenticated() {
		return whenAuthenticated;
	}
}

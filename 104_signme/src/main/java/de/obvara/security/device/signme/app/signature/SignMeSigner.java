/*
 * Drives a batch signature against the sign-me remote signing service through a portal-guarded
 * sign activity, turning its asynchronous interactions into two conversations: the prepare
 * conversation from the base class and a commit conversation created in init. Preparation runs
 * registration, then identity verification, then creation of a signature process; it creates the
 * process directly when enrollment is off or the principal seals. Authorization names the queued
 * tasks, enters the consent interaction and then polls the process state. The activity's task
 * callback converts each returned response into signature data and completes the commit
 * conversation, or cancels or fails both conversations. The requested signature format and options
 * are mapped to a sign-me format, and a changed format makes the task check recreate an existing
 * process, but only while no task is queued.
 */
package de.obvara.security.device.signme.app.signature;

import de.galrovex.signme.api.v2.ApiSession;
import de.galrovex.signme.api.v2.ECDSAChallengeSigner;
import de.galrovex.signme.api.v2.gen.SignatureProcess;
import de.obvara.asn1.cms.SignerInfo;
import de.obvara.asn1.cms.UnsignedAttributes;
import de.obvara.asn1.common.Attribute;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.signature.CommonBatchSigner;
import de.obvara.security.app.signature.SignatureItemEvidence;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.common.CommonSecurityException;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.signme.common.SignMeOutcomeConsumer;
import de.obvara.security.device.signme.device.SignMeDevice;
import de.obvara.security.device.signme.device.SignMePrincipal;
import de.obvara.security.encoding.PSSEncoding;
import de.obvara.security.method.cms.attribute.decoder.SignatureTimestampDecoder;
import de.obvara.security.method.cms.signature.CMSSignature;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.attribute.ISignatureTimestampAttribute;
import de.obvara.security.signature.common.ExtendedSignatureData;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.security.signme.activity.SignMePortalGuardedSignActivity;
import de.obvara.security.signme.common.PartnerAccess;
import de.obvara.security.signme.common.SignMeSealingLevel;
import de.obvara.security.signme.common.SignMeSignatureFormat;
import de.obvara.security.signme.common.SignMeSignatureLevel;
import de.obvara.security.signme.common.SignMeTools;
import de.obvara.security.timestamp.ITimestampToken;
import de.obvara.tools.activity.IInteraction;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.concurrent.TaskFailed;
import de.obvara.tools.conversation.ConversationRegistry;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.IReplyStage;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.conversation.impl.HttpRedirectStage;
import de.obvara.tools.conversation.impl.ProcessingStage;
import de.obvara.tools.conversation.service.impl.ConversationServiceTools;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.exception.TunnelingException;
import de.obvara.tools.lang.LangTools;
import de.obvara.tools.zones.Zone;

import java.nio.charset.StandardCharsets;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletionStage;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignMeSigner extends CommonBatchSigner {
	/**
	 * Names given to the commit and prepare conversations when they are created and published for
	 * their lifetime.
	 */
	private static final String CONV_SIGN_PREPARE = "signMePrepare";

	private static final String CONV_SIGN_COMMIT = "signMeCommit";

	private static final Logger Log = LoggerFactory
			.getLogger(SignMeSigner.class);

    /**
     * Digest algorithms accepted for signing, returned unchanged by
     * getSupportedHashAlgorithmNames; a list from Arrays.asList is fixed-size, so callers cannot
     * add or remove entries.
     */
    public static final Collection<String> SUPPORTED_DIGEST_ALGORITHMS = Arrays
            .asList(
                    "SHA-256",
                    "SHA-384",
                    "SHA-512"
            );

	/**
     * The attribute name used to tag a conversation and as key in the
     * redirect attributes parameter.
     */
	private static final String ATTR_TAG = "tag";

	/**
	 * Current sign-me format, starting as basic CMS until signMeSignatureFormatUpdate recomputes
	 * it from the format and options; it is also pushed to the sign activity once that exists.
	 */
	private SignMeSignatureFormat signMeSignatureFormat = SignMeSignatureFormat.CMS_BASIC;
	/**
	 * Completes when the whole batch has been signed; created in init and shared by authorization,
	 * polling and the task callback.
	 */
	private IConversation<Void> conversationSignCommit;
	/**
	 * Null until init runs, so init must come before any preparation or signing.
	 */
	private SignMePortalGuardedSignActivity<?> signActivity;
	private final SignMePrincipal principal;
	/**
	 * Forces the basic CMS formats in signMeSignatureFormatUpdate, whatever signature format was
	 * requested.
	 */
	private boolean basicCms;

	/**
	 * Set when a newly computed sign-me format differs from the previous one, and cleared only by
	 * signMeSignatureProcessCheck when an existing process is to be recreated; while no process
	 * exists it stays set.
	 */
	private boolean signatureProcessParamsChanged = false;

    private final ECDSAChallengeSigner challengeSigner;

	public SignMeSigner(SignMeDevice device, SignMePrincipal signer, ECDSAChallengeSigner challengeSigner) {
		super(device);
		this.principal = signer;
        this.challengeSigner = challengeSigner;
    }

	@Override
	protected void basicDispose() {
		super.basicDispose();
		IConversation tmpConversation = getConversationSignPrepare();
		if (tmpConversation != null) {
			tmpConversation.cancel(false);
		}
		tmpConversation = getConversationSignCommit();
		if (tmpConversation != null) {
			tmpConversation.cancel(false);
		}
	}

	/**
	 * Returns the commit conversation, which completes later through the activity's task callback
	 * rather than here. With no tasks it returns an already completed conversation instead.
	 */
	protected IConversation<?> basicSignAuthorized() {
		try {
			List<SignatureTask> tempTasks = getTasks();
			if (tempTasks == null || tempTasks.isEmpty()) {
				return Conversation.completed(null);
			}

			// Task names must be set before signUpdate hands the tasks to the activity.
			basicSignCreateTaskNames(tempTasks);

			signActivity.signUpdate(tempTasks);

			proceedWithSign();

		} catch (Exception e) {
			// Any exception, including one from signUpdate or proceedWithSign, is converted once
			// and delivered through the commit conversation returned below instead of being
			// thrown.
			CommonSecurityException tmpEx = SignMeTools.handleError(e);
			getConversationSignCommit().completeExceptionally(tmpEx);
		}
		return getConversationSignCommit();
	}

	/**
	 * Gives each task the label of the evidence item at the same position, or
	 * 'Sign_Live_Document_' plus its index once evidence items run out; for example, three tasks
	 * with two evidence items get the two labels and then 'Sign_Live_Document_2'.
	 */
	protected void basicSignCreateTaskNames(List<SignatureTask> tempTasks) {
		Iterator<SignatureItemEvidence> iItemEvidence = getSignatureEvidence()
				.getItems().iterator();
		int index = 0;
		for (SignatureTask task : tempTasks) {
			task.name = "Sign_Live_Document_" + index;
			if (iItemEvidence.hasNext()) {
				SignatureItemEvidence itemEvidence = iItemEvidence.next();
				task.name = itemEvidence.getLabel();
			}
			index++;
		}
	}

	@Override
	protected IConversation<Void> basicSignPrepare() {
		IConversation<Void> c = super.basicSignPrepare();
		if (getDevice().isEnrollmentEnabled() && !isSealingProcess()) {
			proceedWithRegistration(c);
		} else {
			proceedWithSignatureProcess(c);
		}
		return c;
	}

	@Override
	protected IConversation<Void> basicSignTaskCheck(IToBeSignedData data) {
		// Runs after the base check; throwing inside the callback fails the returned conversation.
		// Recreation is refused as soon as any task is queued.
		return super.basicSignTaskCheck(data).thenAccept(ignore -> {
			boolean recreate = signMeSignatureProcessCheck();
			if (recreate) {
				if (tasksSize() > 0) {
					// signatures already exist - cannot change signature format
					throw new SecurityApplicationException(
							"signature formats are incompatible");
				}
				// recreate the signme signature process
				try {
					createSignatureProcess();
				} catch (Exception e) {
					// handleError yields an unchecked security exception, which is thrown from the
					// callback to fail the check.
					throw SignMeTools.handleError(e);
				}
			}
		});
	}

	/**
	 * Copies the principal's certificate path onto the signer; if the principal cannot supply one,
	 * the exception is swallowed and the previous path is kept.
	 */
	public void buildCertificatePath() {
		try {
			setCertificatePath(getPrincipal().getCertificatePath());
		} catch (SecurityApplicationException e) {
			// ignore
		}
	}

	/**
	 * For basic formats the response is parsed as CMS, and only the first signer's raw signature
	 * value is kept, together with the first timestamp in its signature timestamp attribute, if
	 * any. Other formats return the response bytes unchanged. Failures are wrapped in an unchecked
	 * TunnelingException so the method can be called inside the stream in the task callback.
	 */
	protected ISignatureData convertSignature(byte[] response) {
		try {
			if (isBasic()) {
				CMSSignature cmsSignature = new CMSSignature(response);
                SignerInfo signerInfo = cmsSignature.getSignerInfo(0);
				byte[] encodedSignature = signerInfo.getSignature().getBytes();
				ITimestampToken timestamp = null;
				UnsignedAttributes asn1UnsignedAttrs = cmsSignature.getUnsignedAttributes(0);
				if (asn1UnsignedAttrs != null) {
					// Looked up by the object identifier of the signature timestamp attribute;
					// when it is absent the timestamp stays null and plain signature data with no
					// timestamp is returned.
					Attribute asn1SignatureTsAttr = asn1UnsignedAttrs
							.get("1.2.840.113549.1.9.16.2.14");
					if (asn1SignatureTsAttr != null) {
						ISignatureTimestampAttribute signatureTsAttr = new SignatureTimestampDecoder()
								.decodeAttribute(asn1SignatureTsAttr);
						ITimestampToken[] timestamps = signatureTsAttr
								.getTimestamps();
						if ((timestamps != null) && (timestamps.length > 0)) {
							Log.debug("{} sign-me CMS contains timestamp", this);
							timestamp = timestamps[0]; // only use first
														// timestamp
						}
					}
				}
				return ExtendedSignatureData.create(encodedSignature, timestamp);
			} else {
				return SignatureData.create(response);
			}
		} catch (Exception e) {
			throw new TunnelingException(e);
		}
	}

	/**
	 * RSA keys get PSS parameters built for the current hash algorithm; other key algorithms, or
	 * no hash algorithm yet, get no parameter spec.
	 */
	protected AlgorithmParameterSpec createAlgorithmParameterSpec() {
		if (getHashAlgorithmName() == null) {
			return null;
		}
		if ("RSA".equals(getEncryptionAlgorithmName())) { //$NON-NLS-1$
			return PSSEncoding.createPSSParameterSpec(getHashAlgorithmName());
		}
		return null;
	}

	/**
	 * Published in the registry for its lifetime; its handle becomes the state value sent by
	 * updateRedirectParamsState.
	 */
	protected IConversation<Void> createConversationSignCommit() {
		IConversation<Void> c = new Conversation<Void>(CONV_SIGN_COMMIT);
		ConversationRegistry.publishForLifetime(c);
		return c;
	}

	protected IConversation<Void> createConversationSignPrepare() {
		IConversation<Void> c = new Conversation<Void>(CONV_SIGN_PREPARE);
		ConversationRegistry.publishForLifetime(c);
		return c;
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	/**
	 * Builds the text {tag: "value"} and Base64-encodes its UTF-8 bytes; for a username u1, the
	 * text encoded is {tag: "u1"}.
	 */
	protected String createRedirectParamValueAttributes(String value) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append(ATTR_TAG + ": ");
		sb.append("\"");
		sb.append(value);
		sb.append("\"");
		sb.append("}");
		String string = sb.toString();
		return Base64.getEncoder().encodeToString(string.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * An existing process is cancelled at the partner before a new one is prepared. The state
	 * parameter points at the commit conversation before signPrepare, and the new process id is
	 * published once the certificate path is in place.
	 */
	protected void createSignatureProcess() throws Exception {
		// check for existing signature process
		SignatureProcess oldProcess = signActivity.getSignatureProcess();
		if (oldProcess != null) {
			// just cancel signature process
			getPartnerSession().cancelSignatureProcess(
					oldProcess.getSignatureProcessId());
			publish("signme.signatureProcess.canceled");
		}

		updateRedirectParamsState(signActivity, getConversationSignCommit());
		SignatureProcess process = signActivity.signPrepare();
		// The principal's path is replaced first so that buildCertificatePath copies the path that
		// belongs to the new process.
		getPrincipal().setCertificatePath(signActivity.getCertificatePath());
		buildCertificatePath();
		publishPropertyPut("signatureProcessId", process.getSignatureProcessId());
		publish("signme.signatureProcess.created");
	}

	@Override
	protected SignatureTask createSignatureTask(IToBeSignedData data) {
		SignatureTask task = super.createSignatureTask(data);
		try {
			setHashAlgorithmName(data.getDigest().getAlgorithmName());
		} catch (Exception e) {
			task.conversation.completeExceptionally(e);
		}
		return task;
	}

	protected PartnerAccess getAccess() {
		return getDevice().getPartnerAccess();
	}

	public ECDSAChallengeSigner getChallengeSigner() {
		return challengeSigner;
	}

	protected IConversation<Void> getConversationSignCommit() {
		return conversationSignCommit;
	}

	@Override
	public SignMeDevice getDevice() {
		return (SignMeDevice) super.getDevice();
	}

	public String getEncryptionAlgorithmName() {
		return getPrincipal().getEncryptionAlgorithmName();
	}

	protected ApiSession getPartnerSession() {
		return getDevice().getPartnerAccess().getApiSession();
	}

	@Override
	public SignMePrincipal getPrincipal() {
		return principal;
	}

	protected SignMeSignatureFormat getSignMeSignatureFormat() {
		return signMeSignatureFormat;
	}

	public Collection<String> getSupportedHashAlgorithmNames() {
		return SUPPORTED_DIGEST_ALGORITHMS;
	}

	@Override
	public void init() {
		super.init();
		conversationSignCommit = createConversationSignCommit();
		signActivity = new SignMePortalGuardedSignActivity<>();
		signActivity.setSession(getPartnerSession());
		signActivity.setQueryString(getDevice().getQueryStringSignature());
		signActivity.setQueryStringRegistration(getDevice()
				.getQueryStringRegistration());
		signActivity.setQueryStringVerification(getDevice()
				.getQueryStringVerification());
		
		signActivity.setIdentityVerificationType(getDevice().getIdentityVerificationType());
		signActivity.setCheckConfirmationEmail(getDevice().isCheckConfirmationEmail());
		
		signActivity.setRedirectUriProvider(getDevice().getRedirectUriProvider());

		signActivity.setUsername(getPrincipal().getUsername());
		signActivity.setSignerStatus(getPrincipal().getStatus());
		signActivity.setSignatureLevel(getPrincipal().getSignatureLevel());

		signActivity.setChallengeSigner(getChallengeSigner());

		signActivity.addTaskCallback(new TaskCallbackAdapter<List<byte[]>>() {

			// Cancellation cancels both conversations so callers waiting on either stage are
			// released.
			protected void onFailedCancellation(TaskFailed exception) {
				publish("signme.signatureProcess.cancel");
				IConversation tmpConversation = getConversationSignPrepare();
				if (tmpConversation != null) {
					tmpConversation.cancel(false);
				}
				tmpConversation = getConversationSignCommit();
				if (tmpConversation != null) {
					tmpConversation.cancel(false);
				}
			}

			// The failure is unwrapped before it completes both conversations, so callers see the
			// underlying cause.
			protected void onFailedException(TaskFailed exception) {
				Throwable unwrapped = ExceptionTools.unwrap(exception);
				publish("signme.signatureProcess.fail");
				IConversation tmpConversation = getConversationSignPrepare();
				if (tmpConversation != null) {
					tmpConversation.completeExceptionally(unwrapped);
				}
				tmpConversation = getConversationSignCommit();
				if (tmpConversation != null) {
					tmpConversation.completeExceptionally(unwrapped);
				}
			}

			@Override
			protected void onFinished(List<byte[]> result) {
				try {
					publish("signme.signatureProcess.ok");
					List<ISignatureData> signatures = result.stream().map(signature -> SignMeSigner.this.convertSignature(signature))
								.toList();
					SignMeSigner.this.tasksComplete(signatures);
					SignMeSigner.this.getConversationSignCommit().complete(null);

				} catch (Exception e) {
					getConversationSignCommit().completeExceptionally(e);
				}
			}
		});
	}

	public boolean isBasic() {
		return getSignMeSignatureFormat().isBasic();
	}

	public boolean isBasicCms() {
		return basicCms;
	}

	/**
	 * False without a principal; otherwise true for sealing signature levels, which skip
	 * enrollment in basicSignPrepare.
	 */
	protected boolean isSealingProcess() {
		return getPrincipal() != null
				&& getPrincipal().getSignatureLevel().isSealing();
	}

	/**
	 * Sets a processing reply stage whose every acknowledgement asks the activity to check the
	 * process state again, and checks once right away. The commit conversation is completed later
	 * by the task callback once the activity reports a result.
	 */
	protected void proceedWithPoll() {
		Log.debug("{} proceedWithPoll", this);
		updateRedirectParamsState(signActivity, getConversationSignCommit());
		IReplyStage replyStage = new ProcessingStage(
				getProcessingMessageExpanded());
		// The acknowledgement handler is wrapped by the current zone before being stored, because
		// it runs later when a reply is acknowledged.
		Consumer ack = Zone.getCurrent().wrap(
				response -> {
					signActivity.checkSignatureProcessState();
				});
		replyStage.onAck(ack);
		// do not complete the conversation here, only set the reply stage
		getConversationSignCommit().setReplyStage(replyStage);

		signActivity.checkSignatureProcessState();
	}

	/**
	 * Enters the registration interaction and continues with identity verification once it
	 * completes; failures go to the activity's fail. While the interaction is pending, the prepare
	 * conversation gets a redirect stage to the registration URL. That stage is out-of-band when
	 * there is no redirect URI provider or the device asks for it, and its acknowledgements feed
	 * the interaction's completable through SignMeOutcomeConsumer.
	 */
	protected void proceedWithRegistration(IConversation<Void> c) {
		updateRedirectParamsState(signActivity, c);

		IInteraction<Void, Void> interaction = signActivity
				.enterRegistrationInteraction();
		interaction.getStage().thenAccept(result -> {
			proceedWithVerification(c);
		}).exceptionally(ex -> {
			signActivity.fail(SignMeTools.handleError(ex));
			return null;
		});

		// An interaction that has already finished needs no redirect; the stage callbacks above
		// drive the flow.
		if (!interaction.getCompletable().isDone()) {
			String processUrl = signActivity.getRegistrationInteractionUrl();
			boolean oob = signActivity.getRedirectUriProvider() == null
					|| getDevice().isRegistrationOutOfBand();
			ConversationServiceTools.setOobActive(c, oob);
			HttpRedirectStage stage = new HttpRedirectStage(processUrl, oob,
					false);
			stage.setName(getDevice().getRegistrationWindowName());
			stage.setSpecs(getDevice().getRegistrationWindowSpecs());
			String msg = PACKAGE.Messages.getString(
					"SignMeSigner.registration.processing.message", //$NON-NLS-1$
					new Object[] {});
			stage.onAck(new SignMeOutcomeConsumer(msg, c, interaction
					.getCompletable()));
			c.setReplyStage(stage);
		}
	}

	/**
	 * Follows the same pattern for the consent interaction, but on the commit conversation, and
	 * completion leads to polling. The redirect parameter is reset to the state form here because
	 * verification may have switched it to the attributes form.
	 */
	protected void proceedWithSign() {
		updateRedirectParamsState(signActivity, getConversationSignCommit());

		IInteraction<Void, Void> interaction = signActivity
				.enterConsentInteraction();
		interaction.getStage().thenAccept(result -> {
			proceedWithPoll();
		}).exceptionally(ex -> {
			signActivity.fail(SignMeTools.handleError(ex));
			return null;
		});

		if (!interaction.getCompletable().isDone()) {
			String processUrl = signActivity.getConsentInteractionUrl();
			boolean oob = signActivity.getRedirectUriProvider() == null
					|| getDevice().isConsentOutOfBand();
			ConversationServiceTools.setOobActive(
					getConversationSignCommit(), oob);
			HttpRedirectStage stage = new HttpRedirectStage(processUrl, oob,
					false);
			stage.setName(getDevice().getConsentWindowName());
			stage.setSpecs(getDevice().getConsentWindowSpecs());
			stage.onAck(new SignMeOutcomeConsumer(
					getProcessingMessageExpanded(), getConversationSignCommit(),
					interaction.getCompletable()));
			// do not complete the conversation here, only set the reply stage
			getConversationSignCommit().setReplyStage(stage);
		}
	}

	/**
	 * Creates the signature process and completes the given prepare conversation; on failure the
	 * converted error is passed to the activity's fail instead of completing it.
	 */
	protected void proceedWithSignatureProcess(IConversation<Void> c) {
		try {
			createSignatureProcess();
			c.complete(null);
		} catch (Exception e) {
			signActivity.fail(SignMeTools.handleError(e));
		}
	}

	/**
	 * Unlike the other steps, verification uses the attributes redirect parameter carrying the
	 * username tag. While the interaction is pending, the process id is published, a redirect
	 * stage is set on the prepare conversation and the outcome is reported as an ok, cancel or
	 * fail event. Creation of the signature process follows the resulting stage, and an error
	 * reaching that last step goes to the activity's fail.
	 */
	protected void proceedWithVerification(IConversation<Void> c) {
		updateRedirectParamsAttributes(signActivity, c);

		IInteraction<Void, Void> interaction = signActivity
				.enterVerificationInteraction();
		CompletionStage<?> completionStage = interaction.getStage();
		if (!interaction.getCompletable().isDone()) {
			publishPropertyPut("verificationProcessId", signActivity
					.getIdentityVerificationProcessId());
			publish("signme.verificationProcess.created");

			String processUrl = signActivity.getIdentityVerificationInteractionUrl();
			boolean oob = signActivity.getRedirectUriProvider() == null
					|| getDevice().isVerificationOutOfBand();
			ConversationServiceTools.setOobActive(c, oob);
			HttpRedirectStage stage = new HttpRedirectStage(processUrl, oob,
					false);
			stage.setName(getDevice().getVerificationWindowName());
			stage.setSpecs(getDevice().getVerificationWindowSpecs());
			String msg = PACKAGE.Messages.getString(
					"SignMeSigner.verification.processing.message", //$NON-NLS-1$
					new Object[] {});
			stage.onAck(new SignMeOutcomeConsumer(msg, c, interaction
					.getCompletable()));
			// The stage is reassigned so that these events are published before the signature
			// process step chained below runs.
			completionStage = completionStage.thenAccept(ignore -> {
				publish("signme.verificationProcess.ok");
			}).exceptionally(e -> {
				if (ExceptionTools.isCancellation(e)) {
					publish("signme.verificationProcess.cancel");
				} else {
					publish("signme.verificationProcess.fail");
				}
				return null;
			});
			c.setReplyStage(stage);
		}
		completionStage.thenAccept(result -> {
			proceedWithSignatureProcess(c);
		}).exceptionally(ex -> {
			signActivity.fail(SignMeTools.handleError(ex));
			return null;
		});
	}

	/**
	 * Takes effect at the next signMeSignatureFormatUpdate, which runs whenever the signature
	 * format or options are set.
	 */
	public void setBasicCms(boolean basicCms) {
		this.basicCms = basicCms;
	}

	@Override
	public void setHashAlgorithmName(String algorithmName)
			throws SecurityApplicationException {
		super.setHashAlgorithmName(algorithmName);
		setAlgorithmParameterSpec(createAlgorithmParameterSpec());
	}

	@Override
	public void setSignatureFormat(SignatureFormat family) {
		super.setSignatureFormat(family);
		signMeSignatureFormatUpdate();
	}

	@Override
	public void setSignatureOptions(SignatureOptions signatureOptions) {
		super.setSignatureOptions(signatureOptions);
		signMeSignatureFormatUpdate();
	}

	/**
	 * Pushes the format to the activity when it already exists; before init it is only stored.
	 */
	protected void setSignMeSignatureFormat(
			SignMeSignatureFormat signatureFormat) {
		signMeSignatureFormat = signatureFormat;
		if (signActivity != null) {
			signActivity.setSignatureFormat(getSignMeSignatureFormat());
		}
	}

	/**
	 * Stores the tag under the same attribute name that updateRedirectParamsAttributes uses.
	 */
	protected void setTag(IConversation c, String tag) {
		c.setAttribute(ATTR_TAG, tag);
	}

	/**
	 * Basic CMS mode and unrecognised formats give CMS_BASIC variants, no format or CAdES gives
	 * CADES variants, and PAdES gives CADES4PADES variants. For example, PAdES with the timestamp
	 * option, no own creator and a qualified level yields CADES4PADES_T; at a non-qualified level
	 * it yields CADES4PADES.
	 */
	protected synchronized void signMeSignatureFormatUpdate() {
		boolean addTimestamp = false;
		if (getSignatureOptions().isAddTimestamp()
				&& !getSignatureOptions().hasTimestampCreator()) {
			// without own timestamp creator, attach a timestamp only on
			// qualified levels
			addTimestamp = getPrincipal().getSignatureLevel() == SignMeSignatureLevel.QUALIFIED
					|| getPrincipal().getSignatureLevel() == SignMeSealingLevel.QUALIFIED_SEAL;
		}
		SignMeSignatureFormat format;
		if (isBasicCms()) {
			format = addTimestamp ? SignMeSignatureFormat.CMS_BASIC_T
					: SignMeSignatureFormat.CMS_BASIC;
		} else {
			if (getSignatureFormat() == null) {
				format = addTimestamp ? SignMeSignatureFormat.CADES_T
						: SignMeSignatureFormat.CADES;
			} else if (getSignatureFormat() == SignatureFormat.CAdES) {
				format = addTimestamp ? SignMeSignatureFormat.CADES_T
						: SignMeSignatureFormat.CADES;
			} else if (getSignatureFormat() == SignatureFormat.PAdES) {
				format = addTimestamp ? SignMeSignatureFormat.CADES4PADES_T
						: SignMeSignatureFormat.CADES4PADES;
			} else {
				format = addTimestamp ? SignMeSignatureFormat.CMS_BASIC_T
						: SignMeSignatureFormat.CMS_BASIC;
			}
		}
		SignMeSignatureFormat oldFormat = getSignMeSignatureFormat();
		if (!LangTools.equals(oldFormat, format)) {
			// signature format changed - recreate signme signature process
			signatureProcessParamsChanged = true;
		}
		setSignMeSignatureFormat(format);
	}

	/**
	 * check if a signature process already exists and if signme signature
	 * process parameters needs to be recreated
	 * 
	 * @return True if params are changed and signature process must be
	 *         recreated.
	 */
	protected synchronized boolean signMeSignatureProcessCheck() {
		// Returns true at most once per recorded change, and only when a process exists; with no
		// process the flag is kept for a later check.
		SignatureProcess oldProcess = signActivity.getSignatureProcess();
		if (oldProcess != null && signatureProcessParamsChanged) {
			// signature process changed
			signatureProcessParamsChanged = false;
			return true;
		}
		return false;
	}

	/**
	 * Both tag conversions return their value unchanged.
	 */
	protected String tagDecode(String value) {
		return value;
	}

	protected String tagEncode(String value) {
		return value;
	}

	protected void updateRedirectParamsAttributes(
			SignMePortalGuardedSignActivity<?> signActivity,
			IConversation conversation) {
		// The username is stored as the conversation's tag and sent, encoded, as the attributes
		// redirect parameter.
		String username = getPrincipal().getUsername();
		conversation.setAttribute(ATTR_TAG, username);
		String tagValue = createRedirectParamValueAttributes(username);
		signActivity.setRedirectParamName("attributes");
		signActivity.setRedirectParamValue(tagValue);
	}

	protected void updateRedirectParamsState(
			SignMePortalGuardedSignActivity<?> signActivity,
			IConversation conversation) {
		// The conversation's handle is sent as the state redirect parameter, replacing any
		// attributes parameter set before.
		String stateValue = conversation.getHandle();
		signActivity.setRedirectParamName("state");
		signActivity.setRedirectParamValue(stateValue);
	}

}

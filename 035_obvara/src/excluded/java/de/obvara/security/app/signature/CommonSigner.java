package de.obvara.security.app.signature;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import de.obvara.aaa.authenticate.api.IAuthenticationContext;
import de.obvara.aaa.authenticate.api.IAuthenticationEvidence;
import de.obvara.security.app.PermissionDenied;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.app.common.CommonSecurityApplication;
import de.obvara.security.app.validation.ValidationTools;
import de.obvara.security.audit.v2.core.Audit;
import de.obvara.security.certificate.IX509Certificate;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IPrincipal;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.method.common.signature.SignatureOptions;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.ISignatureDataList;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureDataList;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.security.signature.etsi.api.SignatureFormat;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.expression.ResolveProperty;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.json.JsonWriter;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.string.StringTools;

import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for signer applications; a batch of signature tasks is opened by signBegin, filled by sign
 * and closed by signCommit or signAbort, and at most one batch is open at a time.
 */
@JsonSerialize(using = SignerSerializer.class)
public abstract class CommonSigner extends CommonSecurityApplication
		implements ISigner {

	/**
	 * This parameter is used to set the expected size of the signature
	 * container.
	 *
	 * <ul>
	 * <li>default: 16K</li>
	 * </ul>
	 *
	 */
	public static final String ARG_APPROXIMATED_CONTAINER_SIZE = "approximatedContainerSize";

	public static final int DEFAULT_APPROXIMATED_CONTAINER_SIZE = 16384;

	/**
	 * The maximum size of a PDF container in a PDF/A conformant document.
	 *
	 */
	protected static final int MAX_PDFA_CONFORMANT_CONTAINER_SIZE = 32767;

	/**
	 * This arg limits financially the number of signature operations. In simple
	 * cases it specifies the <em>account name</em>
	 *
	 * e.g. {@code de.obvara.security.app.sign.account=account-30d}
	 *
	 */
	public static final String LIC_PROPERTY_APP_SIGN = "de.obvara.security.app.sign.account";

	/**
	 * This arg limits financially the number of decryption operations. In
	 * simple cases it specifies the <em>account name</em>
	 *
	 * e.g. {@code de.obvara.security.app.decrypt.account=account-30d}
	 *
	 */
	public static final String LIC_PROPERTY_APP_DECRYPT = "de.obvara.security.app.decrypt.account";

	private static IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory.getLogger(CommonSigner.class);

	// type/serial of signature: PAdES, XAdES, CAdES
	private SignatureFormat signatureFormat;

	// technical signature options
	private SignatureOptions signatureOptions = SignatureOptions.NONE;

	// when asking for a certificate, this is the "strongest" hash name that is
	// expected or supported
	private String hashAlgorithmName;

	// the certificate path used for the activated signature key
	private IX509PublicKeyCertificate[] certificatePath;

	// a label for the signature meta information
	private String signatureLabel;

	// an evidence (explaining credentials) that resulted from a successful
	// authentication (to enable the signature key)
	private IAuthenticationEvidence authorizationEvidence;

	// an evidence that explains the intention of the user while signing
	// (usually granted with the authorization evidence
	private SignatureEvidence signatureEvidence;

	// the authentication context for authorizations prior to signature
	private IAuthenticationContext authorizationContext;

	// flag whether a batch of signature tasks is currently open
	private boolean batchMode;

	// a user message to describe the signature process
	private String processingMessage;

	private List<SignatureTask> tasks;

	/**
	 * Gives each task a unique index for the life of this signer; it is not reset when a batch is
	 * released, so task conversation names keep growing across batches.
	 */
	private final AtomicInteger counter = new AtomicInteger();

	private IConversation<Void> conversationSignPrepare;

	private int approximatedContainerSize = DEFAULT_APPROXIMATED_CONTAINER_SIZE;

	/**
	 * Specify a spec for any signature that should be used for algoritms that
	 * require parametrization.
	 *
	 * If <code>null</code>, a default class specific spec should be used.
	 *
	 */
	private AlgorithmParameterSpec algorithmParameterSpec;

	protected CommonSigner(final CommonDevice device) {
		super(device);
	}

	@Override
	protected void basicReset() {
		super.basicReset();
		// Releasing the tasks cancels any conversation still pending and leaves batch mode, so a
		// reset signer can start a new batch.
		tasksRelease();
	}

	/**
	 * Hook for subclasses if the complete signature operation has to be
	 * aborted.
	 */
	protected IConversation<Void> basicSignAbort() {
		return Conversation.completed((Void) null);
	}

	/**
	 * Hook to let the signer application ask the user for permission to start
	 * the signature operation.
	 *
	 * @return A conversation that completes after authorization has taken
	 *         place.
	 */
	protected IConversation<Void> basicSignAuthorize() {
		// The access check runs before any user interaction, so a denied device never prompts for
		// authorization.
		basicSignCheckAccess();
		if (getAuthorizationContext() == null) {
			return Conversation.completed((Void) null);
		}
		return getAuthorizationContext()
				.authenticate(createAuthorizationArgs());
	}

	/**
	 * Hook for subclasses to perform signing after authorization has been
	 * performed.
	 *
	 * @return A conversation that completes after the batch of signatures has
	 *         been generated.
	 */
	protected abstract IConversation<?> basicSignAuthorized();

	/**
	 * Hook for subclasses to do special setup operations before a signature
	 * operation.
	 */
	protected IConversation<Void> basicSignBegin() {
		return Conversation.completed((Void) null);
	}

	/**
	 * Hook for subclasses to implement basic checks for this signer
	 *
	 */
	protected void basicSignCheckAccess() {
		SignerTools.checkAccess(getDevice());
	}

	/**
	 * Hook for subclasses to finalize the special signing process.
	 *
	 * @return A conversation that completes after authorization and signing.
	 */
	protected IConversation<?> basicSignCommit() {
		// Authorization happens once per commit, so one prompt covers every task in the batch.
		return basicSignAuthorize().thenCompose(ignore -> {
			if (!isAuthenticated()) {
				throw new PermissionDenied("not authenticated");
			}
			// The evidence is cleared after the authentication check; whatever the authorization
			// step stored is dropped before signing, and the audit entry sees only evidence set
			// later.
			setAuthorizationEvidence(null);

			// License units are reserved for the whole batch before signing; commit books them on
			// success and the failure path aborts the booking.
			licenseReserve(tasksSize());

			return basicSignAuthorized();
		});
	}

	protected IConversation<Void> basicSignPrepare() {
		// The prepare conversation is created once and cached, so repeated signPrepare calls share
		// the same result until it is replaced through setConversationSignPrepare.
		if (conversationSignPrepare == null) {
			conversationSignPrepare = createConversationSignPrepare();
		}
		return conversationSignPrepare;
	}

	protected IConversation<ISignatureData> basicSignTaskAdd(final IToBeSignedData toBeSignedData) {
		SignatureTask task = createSignatureTask(toBeSignedData);
		// In batch mode the caller gets the task's own conversation, which completes only on
		// commit; outside a batch a one-task batch is opened and committed at once.
		if (isBatchMode()) {
			tasksAdd(task);
			return task.conversation;
		} else {
			return signBegin()
					.thenCompose(ignore -> {
						tasksAdd(task);
						return signCommit()
								.thenApply(signatures -> signatures.getSignatures().stream()
										.findFirst().orElse(null));
					});
		}
	}

	/**
	 * Hook that is called for any sign operation. Subclasses may implement
	 * additional preparation operations.
	 *
	 */
	protected IConversation<Void> basicSignTaskCheck(IToBeSignedData data) {
		return Conversation.completed((Void) null);
	}

	@Override
	public void buildCertificatePath() {
		// With no certificate the path becomes empty rather than null, so getCertificate returns
		// null.
		if (getCertificate() == null) {
			certificatePath = new IX509PublicKeyCertificate[0];
			return;
		}
		// initialize default certificate path up to a self signed root
		// certificate
		IX509Certificate[] path = ValidationTools
				.getCertificatePath(getCertificate());
		// if no certificate path available build one length one path (will be
		// extended lazy on demand)
		if (path == null || path.length == 0) {
			// Without a resolvable chain the path holds just the end-entity certificate, and index
			// 0 stays the signing certificate.
			certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
		} else {
			// copy auto generated full path
			certificatePath = new IX509PublicKeyCertificate[path.length];
			System.arraycopy(path, 0, certificatePath, 0, path.length);
		}
	}

	/**
	 * Empty by default; subclasses may override to record failed signatures.
	 */
	protected void createAuditEntryFailure() {
		// nop by default
	}

	/**
	 * Audit failures are only logged, so a completed signature is never turned into an error by
	 * auditing.
	 */
	protected void createAuditEntrySuccess() {
		try {
			Map<String, Object> msgParams = new HashMap<>();
			msgParams.put("tx", "signature");
			IX509Certificate cert = getCertificate();
			if (cert != null) {
				msgParams.put("sub", cert.getSubjectX500Principal().getName());
			}
			if (getSignatureEvidence() != null) {
				msgParams.put("sigEvd", getSignatureEvidence().toMap());
			}
			if (getAuthorizationEvidence() != null) {
				msgParams.put("authEvd", getAuthorizationEvidence().toMap());
			}
			String message = JsonWriter.toString(msgParams, 1, 1);
			if (Audit.get() != null) {
				Audit.get().log(message);
			}
		} catch (Exception e) {
			Log.warn("{} failed to write audit entry", this, e);
		}
	}

	/**
	 * The description is built only when signature evidence is present; each item label becomes
	 * one list entry in the HTML shown during authorization.
	 */
	protected IArgs createAuthorizationArgs() {
		IArgs authArgs = Args.create();
		if (getSignatureEvidence() != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("<b>");
			sb.append(
					Msg.getString("CommonSigner.authorize.message")); //$NON-NLS-1$
			sb.append("</b></br></br>"); //$NON-NLS-1$
			// list of items to be signed
			sb.append("<ul>"); //$NON-NLS-1$
			for (SignatureItemEvidence item : getSignatureEvidence().getItems()) {
				sb.append("<li>"); //$NON-NLS-1$
				sb.append(item.getLabel());
				sb.append("</li>"); //$NON-NLS-1$
			}
			sb.append("</ul>"); //$NON-NLS-1$
			authArgs.put("description", sb.toString());
		}
		return authArgs;
	}

	/**
	 * Create a {@link IConversation} that completes if the {@link CommonSigner} is
	 * ready to sign the first item. This preparation is typically done to ensure
	 * interactivity within the first {@link #sign(IToBeSignedData)} request.
	 * 
	 * @return A {@link IConversation} that completes when the {@link CommonSigner}
	 *         is ready to sign for the first time.
	 */
	protected IConversation<Void> createConversationSignPrepare() {
		return Conversation.completed((Void) null);
	}

	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	protected SignatureTask createSignatureTask(
			final IToBeSignedData toBeSignedData) {
		SignatureTask task = new SignatureTask();
		// getAndIncrement is atomic, so concurrent sign calls never share an index.
		task.index = counter.getAndIncrement();
		task.toBeSignedData = toBeSignedData;
		task.conversation = new Conversation<>(
				"signature-task-" + task.index); //$NON-NLS-1$
		return task;
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	@Override
	public int getApproximatedContainerSize() {
		return approximatedContainerSize;
	}

	public IAuthenticationContext getAuthorizationContext() {
		return authorizationContext;
	}

	public IAuthenticationEvidence getAuthorizationEvidence() {
		return authorizationEvidence;
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		// The signing certificate is always the first entry of the path; a null or empty path
		// means no certificate.
		IX509PublicKeyCertificate[] tmpPath = getCertificatePath();
		return tmpPath == null || tmpPath.length == 0 ? null : tmpPath[0];
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	protected IConversation<Void> getConversationSignPrepare() {
		return conversationSignPrepare;
	}

	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	public String getIconName() {
		return "security/signer";
	}

	/**
	 * @return The number of bits associated with the key algorithm selected for
	 *         the signature key.
	 */
	protected int getKeyBitSize() {
		if (getCertificate() == null) {
			return 0;
		}
		return getCertificate().getKeyBitSize();
	}

	/**
	 * @return The number of bytes associated with the key algorithm selected
	 *         for the signature key.
	 */
	protected int getKeyByteSize() {
		if (getCertificate() == null) {
			return 0;
		}
		int bitSize = getCertificate().getKeyBitSize();
		// Rounds up to whole bytes, e.g. 2048 bits gives 256 bytes and 521 bits gives 66 bytes.
		return (bitSize + 7) / 8;
	}

	@Override
	public String getLabel() {
		return "Signature application";
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		return null;
	}

	@Override
	public IPrincipal getPrincipal() {
		IX509PublicKeyCertificate certificate = getCertificate();
		if (certificate == null) {
			return null;
		}
		return createPrincipal(certificate);
	}

	public String getProcessingMessage() {
		return processingMessage;
	}

	protected String getProcessingMessageDefault() {
		return Msg.getString("CommonSigner.processing.message",
				getTasks().size());
	}

	public String getProcessingMessageExpanded() {
		String msg = getProcessingMessage();
		if (StringTools.isEmpty(msg)) {
			msg = getProcessingMessageDefault();
		}
		return expand(msg);
	}

	@Override
	protected String getPublishCodePrefix() {
		return "sign";
	}

	public SignatureEvidence getSignatureEvidence() {
		return signatureEvidence;
	}

	@Override
	public SignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	@ResolveProperty(property = "signatureLabel")
	public String getSignatureLabel() {
		if (signatureLabel == null) {
			return Msg.getString("CommonSigner.signatureLabelDefault");
		}
		return signatureLabel;
	}

	public SignatureOptions getSignatureOptions() {
		return signatureOptions;
	}

	protected List<SignatureTask> getTasks() {
		synchronized (lock) {
			// Returns an immutable snapshot taken under the lock, so callers can iterate while
			// tasks are added or released.
			return tasks == null ? List.of() : List.copyOf(tasks);
		}
	}

	protected boolean isBatchMode() {
		return batchMode;
	}

	public void setAlgorithmParameterSpec(
			AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	public void setApproximatedContainerSize(int approximatedContainerSize) {
		this.approximatedContainerSize = approximatedContainerSize;
	}

	public void setAuthorizationContext(
			IAuthenticationContext authorizationContext) {
		this.authorizationContext = authorizationContext;
	}

	public void setAuthorizationEvidence(
			IAuthenticationEvidence authorizationEvidence) {
		this.authorizationEvidence = authorizationEvidence;
	}

	protected void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	protected void setCertificatePath(
			IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	protected void setConversationSignPrepare(
			IConversation<Void> conversationPrepare) {
		this.conversationSignPrepare = conversationPrepare;
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
		this.hashAlgorithmName = hashAlgorithmName;
	}

	public void setProcessingMessage(String value) {
		this.processingMessage = value;
	}

	public void setSignatureEvidence(SignatureEvidence signatureEvidence) {
		this.signatureEvidence = signatureEvidence;
	}

	@Override
	public void setSignatureFormat(SignatureFormat family) {
		this.signatureFormat = family;
	}

	public void setSignatureLabel(String signatureLabel) {
		this.signatureLabel = signatureLabel;
	}

	@Override
	public void setSignatureOptions(SignatureOptions signatureOptions) {
		// Null is rejected because the field defaults to SignatureOptions.NONE and is never
		// expected to be null.
		if (signatureOptions == null) {
			throw new IllegalArgumentException(
					"'signatureOptions' cannot be null");
		}
		this.signatureOptions = signatureOptions;
	}

	@Override
	public final IConversation<ISignatureData> sign(
			IToBeSignedData toBeSignedData) {
		// The per-item check runs before the task is queued, so a failed check never adds a task
		// to the batch.
		return basicSignTaskCheck(toBeSignedData)
				.thenCompose(ignore -> basicSignTaskAdd(toBeSignedData));
	}

	@Override
	public final IConversation<Void> signAbort() {
		// Check and release happen under one lock so a concurrent signBegin cannot slip in between
		// them; the subclass hook runs outside the lock.
		synchronized (lock) {
			if (!isBatchMode()) {
				return Conversation.failed(
						new SecurityApplicationException("not in batch mode"));
			}
			tasksRelease();
		}
		return basicSignAbort();
	}

	@Override
	public final IConversation<Void> signBegin() {
		synchronized (lock) {
			if (isBatchMode()) {
				return Conversation.failed(
						new SecurityApplicationException("batch mode already started"));
			}
			// Batch mode is set inside the same lock as the check, so two concurrent signBegin
			// calls cannot both succeed.
			tasksAcquire();
		}
		return basicSignBegin();
	}

	@Override
	public final IConversation<ISignatureDataList> signCommit() {
		synchronized (lock) {
			if (!isBatchMode()) {
				return Conversation.failed(
						new SecurityApplicationException("not in batch mode"));
			}
		}
		// On success the booking, audit and publication happen before the signatures are
		// collected, and the tasks are released only after the list is built.
		return basicSignCommit().thenApply(ignore -> {
					licenseBookingCommit();
					createAuditEntrySuccess();
					publishOk();
					ISignatureDataList signatures = tasksGetSignatureDataList();
					tasksRelease();
					return signatures;
				})
				.exceptionally(ex -> {
					Throwable tmpEx = ExceptionTools.unwrap(ex);
					licenseBookingAbort();
					createAuditEntryFailure();
					// Cancellation cancels pending task conversations; any other failure completes
					// them exceptionally with the unwrapped cause.
					if (ExceptionTools.isCancellation(ex)) {
						publishCancel();
						tasksCancel();
					} else {
						publishFail(tmpEx);
						tasksCompleteExceptionally(tmpEx);
					}
					sendNotificationFailed(tmpEx);
					tasksRelease();
					// The original failure is rethrown so the commit conversation still fails
					// after cleanup.
					throw Conversation.rethrowable(ex);
				});
	}

	/**
	 * Scheduled initialization operations to be performed at a time, when
	 * signing is requested in advance.
	 */
	@Override
	public final IConversation<Void> signPrepare() {
		return basicSignPrepare();
	}

	protected void tasksAcquire() {
		synchronized (lock) {
			setBatchMode(true);
			tasks = new ArrayList<>();
		}
	}

	protected void tasksAdd(SignatureTask task) {
		synchronized (lock) {
			tasks.add(task);
		}
	}

	protected void tasksCancel() {
		getTasks().stream().forEach(this::tasksCancel);
	}

	protected void tasksCancel(SignatureTask task) {
		Log.info("{} canceled {}", StringTools.safeString(this), task);
		task.conversation.cancel(false);
	}

	protected void tasksComplete(List<ISignatureData> signatures)
			throws SecurityApplicationException {
		List<SignatureTask> tempTasks = getTasks();
		if (tempTasks == null) {
			throw new IllegalStateException("tasks not initialized");
		}
		// Signatures are paired with tasks by position, so the counts must match exactly or no
		// task is completed.
		if (signatures.size() != tempTasks.size()) {
			throw new SecurityApplicationException(
					"device returned " + signatures.size()
							+ " signatures, but " + tempTasks.size()
							+ " were requested.");
		}
		Iterator<ISignatureData> iSignature = signatures.iterator();
		tempTasks.stream()
				.forEach(task -> tasksComplete(task, iSignature.next()));
	}

	protected void tasksComplete(SignatureTask task, ISignatureData signature) {
		incUseCount();
		Log.debug("{} signed {}", StringTools.safeString(this), task);
		task.signatureData = signature;
		task.conversation.complete(task.signatureData);
	}

	protected void tasksCompleteExceptionally(SignatureTask task,
			Throwable throwable) {
		// Tasks that already completed keep their result; only pending ones receive the failure.
		if (!task.conversation.isDone()) {
			Log.info("{} failed {}", StringTools.safeString(this), task);
			task.conversation.completeExceptionally(throwable);
		}
	}

	protected void tasksCompleteExceptionally(Throwable ex) {
		getTasks().stream().forEach(task -> tasksCompleteExceptionally(task, ex));
	}

	protected ISignatureDataList tasksGetSignatureDataList() {
		List<ISignatureData> signatures = getTasks().stream()
				.map(task -> task.signatureData)
				.toList();
		return SignatureDataList.create(signatures);
	}

	protected List<IToBeSignedData> tasksGetToBeSignedData() {
		return getTasks().stream()
				.map(task -> task.toBeSignedData)
				.toList();
	}

	protected void tasksRelease() {
		synchronized (lock) {
			// Pending conversations are cancelled so callers waiting on a task are not left
			// hanging after release.
			if (tasks != null) {
				for (SignatureTask task : tasks) {
					if (!task.conversation.isDone()) {
						task.conversation.cancel(false);
					}
				}
			}
			setBatchMode(false);
			tasks = null;
		}
	}

	protected int tasksSize() {
		synchronized (lock) {
			return tasks == null ? 0 : tasks.size();
		}
	}
}

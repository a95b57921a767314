/*
 * Runs signing for a device as a batch of signature tasks that share one lock-guarded task list. A
 * batch is opened by signBegin, filled through sign, and ended by signCommit or signAbort. Outside
 * a batch, sign opens a one-task batch and commits it itself. signCommit authorizes through the
 * optional authentication context, reserves licenses for the task count and runs the subclass's
 * basicSignAuthorized. On success it books the license, writes the audit entry and returns the
 * task signatures in insertion order. On failure it aborts the booking and cancels or fails every
 * pending task; both paths then release the task list.
 */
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
 * A common implementation of the {@link ISigner} interface.
 *
 */
@JsonSerialize(using = SignerSerializer.class)
public abstract class CommonSigner extends CommonSecurityApplication implements ISigner {

	public static final String LIC_PROPERTY_APP_SIGN = "de.obvara.security.app.sign.account";

	public static final String ARG_APPROXIMATED_CONTAINER_SIZE = "approximatedContainerSize";

	/**
	 * A default approximated container size for variable length signature containers
	 * like CMS/PKCS#7 or ETSI CAdES.
	 */
	public static final int DEFAULT_APPROXIMATED_CONTAINER_SIZE = 16384;

	protected static final int MAX_PDFA_CONFORMANT_CONTAINER_SIZE = 32767;

	private static final Logger Log = LoggerFactory.getLogger(CommonSigner.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Gives each created task a unique ascending index. It is not reset when a batch ends, so
	 * indexes keep growing across batches.
	 */
	private final AtomicInteger counter = new AtomicInteger();

	private SignatureFormat signatureFormat;

	/**
	 * Never null, because the setter rejects null.
	 */
	private SignatureOptions signatureOptions = SignatureOptions.NONE;

	private String hashAlgorithmName;

	/**
	 * getCertificate treats element 0 as the signer certificate. This stays null until
	 * buildCertificatePath or setCertificatePath assigns it.
	 */
	private IX509PublicKeyCertificate[] certificatePath;

	private String signatureLabel;

	private IAuthenticationEvidence authorizationEvidence;

	private SignatureEvidence signatureEvidence;

	private IAuthenticationContext authorizationContext;

	/**
	 * True between tasksAcquire and tasksRelease. It decides whether sign queues a task or signs
	 * at once.
	 */
	private boolean batchMode;

	private String processingMessage;

	/**
	 * Null outside a batch and guarded by lock. Readers get a copy through getTasks.
	 */
	private List<SignatureTask> tasks;

	/**
	 * Cached by basicSignPrepare, so repeated signPrepare calls return the same conversation until
	 * it is replaced through the setter.
	 */
	private IConversation<Void> conversationSignPrepare;

	private int approximatedContainerSize = DEFAULT_APPROXIMATED_CONTAINER_SIZE;

	private AlgorithmParameterSpec algorithmParameterSpec;

	protected CommonSigner(final CommonDevice device) {
		super(device);
	}

	@Override
	protected void basicReset() {
		super.basicReset();
		// A reset also ends any open batch and cancels the conversations of tasks that are not yet
		// done.
		tasksRelease();
	}

	protected IConversation<Void> basicSignAbort() {
		return Conversation.completed(null);
	}

	/**
	 * Make sure a signing operation is authorized.
	 * <p>
	 * This includes an explicit user authorization (e.g. a PKCS#11 PIN) and/or an
	 * authorization dialog for the user to "approve" the signing operation.
	 */
	protected IConversation<Void> basicSignAuthorize() {
		// Access is checked before the context is asked, so no authentication starts if this check
		// throws.
		basicSignCheckAccess();
		// With no context, authorization completes at once, and basicSignCommit's isAuthenticated
		// check alone decides.
		if (getAuthorizationContext() == null) {
			return Conversation.completed(null);
		}
		return getAuthorizationContext().authenticate(createAuthorizationArgs());
	}

	/**
	 * Make sure the signing operation is executed.
	 * <p>
	 * This is basically the implementation of the signing operation. It is called
	 * after an optional authorization.
	 */
	protected abstract IConversation<?> basicSignAuthorized();

	protected IConversation<Void> basicSignBegin() {
		return Conversation.completed(null);
	}

	protected void basicSignCheckAccess() {
		SignerTools.checkAccess(getDevice());
	}

	protected IConversation<?> basicSignCommit() {
		// The order matters: authorize, require authentication, clear the evidence, reserve
		// licenses for the current task count (three queued tasks reserve three), and only then
		// run the subclass signing.
		return basicSignAuthorize().thenCompose(ignore -> {
			if (!isAuthenticated()) {
				throw new PermissionDenied("not authenticated");
			}
			// Cleared before signing, so the success audit entry only carries authorization
			// evidence that is set after this point.
			setAuthorizationEvidence(null);
			licenseReserve(tasksSize());
			return basicSignAuthorized();
		});
	}

	protected IConversation<Void> basicSignPrepare() {
		// Created lazily on the first call and reused after that.
		if (conversationSignPrepare == null) {
			conversationSignPrepare = createConversationSignPrepare();
		}
		return conversationSignPrepare;
	}

	/**
	 * Add a signature task to the current batch or directly sign.
	 */
	protected IConversation<ISignatureData> basicSignTaskAdd(final IToBeSignedData data) {
		// The task is created before the mode check, so it gets an index on both paths.
		SignatureTask task = createSignatureTask(data);
		if (isBatchMode()) {
			// register in batch
			tasksAdd(task);
			// In batch mode the caller waits on the task's own conversation, which completes only
			// when the batch is committed or aborted.
			return task.conversation;
		}
		// or execute the straight sign process
		return signBegin().thenCompose(ignore -> {
			tasksAdd(task);
			// The result is the first signature of the committed list, or null if the list is
			// empty.
			return signCommit().thenApply(list -> list.getSignatures().stream().findFirst().orElse(null));
		});
	}

	/**
	 * The default check accepts all data. A failed check stops sign before any task is created.
	 */
	protected IConversation<Void> basicSignTaskCheck(final IToBeSignedData data) {
		return Conversation.completed(null);
	}

	@Override
	public void buildCertificatePath() {
		// With no signer certificate the path becomes an empty array, not null.
		if (getCertificate() == null) {
			certificatePath = new IX509PublicKeyCertificate[0];
		} else {
			// The lookup starts from the current first path element.
			IX509Certificate[] path = ValidationTools.getCertificatePath(getCertificate());
			if ((path == null) || (path.length == 0)) {
				// If no path is found, a one-element path holding only the signer certificate is
				// used.
				certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
			} else {
				certificatePath = new IX509PublicKeyCertificate[path.length];
				// Each element is copied across. System.arraycopy throws ArrayStoreException if an
				// element is not an IX509PublicKeyCertificate.
				System.arraycopy(path, 0, certificatePath, 0, path.length);
			}
		}
	}

	/**
	 * The failure audit hook writes nothing by default.
	 */
	protected void createAuditEntryFailure() {
	}

	protected void createAuditEntrySuccess() {
		// Any exception while building or writing the entry is logged as a warning and swallowed,
		// so audit problems do not fail a commit from here.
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
			// When no Audit instance is available, no entry is written.
			if (Audit.get() != null) {
				Audit.get().log(message);
			}
		} catch (Exception e) {
			Log.warn("{} failed to write audit entry", this, e);
		}
	}

	/**
	 * A description is only added when signature evidence is set. It shows the bold authorize
	 * message followed by one list item per evidence item label.
	 */
	protected IArgs createAuthorizationArgs() {
		IArgs authArgs = Args.create();
		if (getSignatureEvidence() != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("<b>");
			sb.append(Msg.getString("CommonSigner.authorize.message")); //$NON-NLS-1$
			sb.append("</b></br></br>");
			sb.append("<ul>");
			for (SignatureItemEvidence item : getSignatureEvidence().getItems()) {
				sb.append("<li>");
				sb.append(item.getLabel());
				sb.append("</li>");
			}
			sb.append("</ul>");
			authArgs.put("description", sb.toString());
		}
		return authArgs;
	}

	protected IConversation<Void> createConversationSignPrepare() {
		return Conversation.completed(null);
	}

	/**
	 * Create the {@link IPrincipal} object for this signature port.
	 * 
	 * @param certificate
	 *            The main certificate
	 * @return {@link IPrincipal}
	 */
	protected IPrincipal createPrincipal(final IX509PublicKeyCertificate certificate) {
		// Returns null by default, so getPrincipal yields null unless a subclass overrides this.
		return null;
	}

	protected SignatureTask createSignatureTask(final IToBeSignedData data) {
		SignatureTask task = new SignatureTask();
		// The first task of a new signer gets index 0, and its conversation is named
		// "signature-task-0".
		task.index = counter.getAndIncrement();
		task.toBeSignedData = data;
		task.conversation = new Conversation<>("signature-task-" + task.index);
		return task;
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	public void setAlgorithmParameterSpec(AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	@Override
	public int getApproximatedContainerSize() {
		return approximatedContainerSize;
	}

	public void setApproximatedContainerSize(int approximatedContainerSize) {
		this.approximatedContainerSize = approximatedContainerSize;
	}

	/**
	 * The context for authenticating signing operations.
	 * 
	 * @return The context for authenticating signing operations.
	 */
	public IAuthenticationContext getAuthorizationContext() {
		return authorizationContext;
	}

	/**
	 * See {@link #getAuthorizationContext()}
	 * 
	 * @param authorizationContext
	 */
	public void setAuthorizationContext(IAuthenticationContext authorizationContext) {
		this.authorizationContext = authorizationContext;
	}

	/**
	 * An optional {@link IAuthenticationEvidence} that is added to the audit entry.
	 * 
	 * @return {@link IAuthenticationEvidence}
	 */
	public IAuthenticationEvidence getAuthorizationEvidence() {
		return authorizationEvidence;
	}

	public void setAuthorizationEvidence(IAuthenticationEvidence authorizationEvidence) {
		this.authorizationEvidence = authorizationEvidence;
	}

	@Override
	public IX509PublicKeyCertificate getCertificate() {
		IX509PublicKeyCertificate[] tmpPath = getCertificatePath();
		if ((tmpPath == null) || (tmpPath.length == 0)) {
			return null;
		}
		return tmpPath[0];
	}

	@Override
	public IX509PublicKeyCertificate[] getCertificatePath() {
		return certificatePath;
	}

	protected void setCertificatePath(IX509PublicKeyCertificate[] certificatePath) {
		this.certificatePath = certificatePath;
	}

	protected IConversation<Void> getConversationSignPrepare() {
		return conversationSignPrepare;
	}

	protected void setConversationSignPrepare(IConversation<Void> conversationPrepare) {
		this.conversationSignPrepare = conversationPrepare;
	}

	@Override
	public String getEncryptionAlgorithmName() {
		IX509PublicKeyCertificate certificate = getCertificate();
		// Takes the name from the certificate's public key, for example RSA, or null without a
		// certificate.
		return certificate == null ? null : certificate.getPublicKey().getAlgorithm();
	}

	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	public void setHashAlgorithmName(final String hashAlgorithmName) throws SecurityApplicationException {
		this.hashAlgorithmName = hashAlgorithmName;
	}

	@Override
	public String getIconName() {
		return "security/signer"; //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return "Signature application"; //$NON-NLS-1$
	}

	@Override
	public String getPreferredHashAlgorithmName() {
		return null;
	}

	@Override
	public IPrincipal getPrincipal() {
		IX509PublicKeyCertificate certificate = getCertificate();
		return certificate == null ? null : createPrincipal(certificate);
	}

	public String getProcessingMessage() {
		return processingMessage;
	}

	public void setProcessingMessage(String value) {
		this.processingMessage = value;
	}

	protected String getProcessingMessageDefault() {
		// The task count is passed to the message. Outside a batch getTasks is empty, so the count
		// is 0.
		return Msg.getString("CommonSigner.processing.message", getTasks().size());
	}

	public String getProcessingMessageExpanded() {
		String msg = getProcessingMessage();
		// A null or empty custom message falls back to the default, and either one is then
		// expanded.
		if (StringTools.isEmpty(msg)) {
			msg = getProcessingMessageDefault();
		}
		return expand(msg);
	}

	@Override
	protected String getPublishCodePrefix() {
		return "sign";
	}

	/**
	 * A evidence that may be logged in an audit record.
	 * 
	 * @return A evidence that may be logged in an audit record.
	 */
	public SignatureEvidence getSignatureEvidence() {
		return signatureEvidence;
	}

	public void setSignatureEvidence(SignatureEvidence sigEvidence) {
		this.signatureEvidence = sigEvidence;
	}

	@Override
	public SignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	@Override
	public void setSignatureFormat(final SignatureFormat family) {
		this.signatureFormat = family;
	}

	@ResolveProperty(property = "signatureLabel")
	public String getSignatureLabel() {
		// Only null falls back to the localized default; an empty label is returned as is.
		if (signatureLabel == null) {
			return Msg.getString("CommonSigner.signatureLabelDefault");
		}
		return signatureLabel;
	}

	public void setSignatureLabel(String signatureLabel) {
		this.signatureLabel = signatureLabel;
	}

	public SignatureOptions getSignatureOptions() {
		return signatureOptions;
	}

	@Override
	public void setSignatureOptions(final SignatureOptions signatureOptions) {
		if (signatureOptions == null) {
			throw new IllegalArgumentException("'signatureOptions' cannot be null");
		}
		this.signatureOptions = signatureOptions;
	}

	protected List<SignatureTask> getTasks() {
		synchronized (lock) {
			// Returns an immutable copy, so callers can iterate without holding the lock while
			// tasks change.
			return tasks == null ? List.of() : List.copyOf(tasks);
		}
	}

	protected boolean isBatchMode() {
		return batchMode;
	}

	protected void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	@Override
	public final IConversation<ISignatureData> sign(final IToBeSignedData data) {
		// The task check completes before the task is added.
		return basicSignTaskCheck(data).thenCompose(ignore -> basicSignTaskAdd(data));
	}

	@Override
	public final IConversation<Void> signAbort() {
		synchronized (lock) {
			// Aborting is only allowed inside a batch.
			if (!isBatchMode()) {
				return Conversation.failed(new SecurityApplicationException("not in batch mode"));
			}
			// Unfinished task conversations are cancelled under the lock. The subclass abort hook
			// then runs outside it.
			tasksRelease();
		}
		return basicSignAbort();
	}

	@Override
	public final IConversation<Void> signBegin() {
		synchronized (lock) {
			// A second signBegin without a commit or abort in between fails and leaves the open
			// batch untouched.
			if (isBatchMode()) {
				return Conversation.failed(new SecurityApplicationException("batch mode already started"));
			}
			tasksAcquire();
		}

		return basicSignBegin();
	}

	@Override
	public final IConversation<ISignatureDataList> signCommit() {

		// Start is published before the batch check, so a commit outside a batch publishes a start
		// and returns a failed conversation.
		publishStart();

		synchronized (lock) {
			if (!isBatchMode()) {
				return Conversation.failed(new SecurityApplicationException("not in batch mode"));
			}
		}
		// The success steps run in this order: book the license, audit, publish, read the
		// signatures, release.
		return basicSignCommit().thenApply(ignore -> {
			licenseBookingCommit();
			createAuditEntrySuccess();
			publishOk();
			// we should be ok to access the task list
			ISignatureDataList signatures = tasksGetSignatureDataList();
			tasksRelease();
			return signatures;
		}).exceptionally(ex -> {
			// The unwrapped cause is published and given to the tasks, while the cancellation test
			// uses the original exception.
			Throwable tmpEx = ExceptionTools.unwrap(ex);
			licenseBookingAbort();
			createAuditEntryFailure();
			if (ExceptionTools.isCancellation(ex)) {
				publishCancel();
				// On cancellation, tasks are cancelled rather than failed. Tasks that are already
				// done are not marked as failed afterwards.
				tasksCancel();
			} else {
				publishFail(tmpEx);
				tasksCompleteExceptionally(tmpEx);
			}
			sendNotificationFailed(tmpEx);
			tasksRelease();
			// Rethrown so the commit conversation also ends exceptionally after cleanup.
			throw Conversation.rethrowable(ex);
		});

	}

	@Override
	public final IConversation<Void> signPrepare() {
		return basicSignPrepare();
	}

	protected void tasksAcquire() {
		synchronized (lock) {
			setBatchMode(true);
			// Replaces any existing list without cancelling it. signBegin guards against an open
			// batch before calling this.
			tasks = new ArrayList<>();
		}
	}

	protected void tasksAdd(final SignatureTask task) {
		synchronized (lock) {
			// Requires an open batch: outside one, tasks is null and this throws
			// NullPointerException.
			tasks.add(task);
		}
	}

	protected void tasksCancel() {
		getTasks().stream().forEach(this::tasksCancel);
	}

	protected void tasksCancel(final SignatureTask task) {
		Log.info("{} canceled {}", StringTools.safeString(this), task);
		// Passes false to cancel, so a running operation is not asked to interrupt.
		task.conversation.cancel(false);
	}

	protected void tasksComplete(final List<ISignatureData> signatures) throws SecurityApplicationException {
		List<SignatureTask> tempTasks = getTasks();
		if (tempTasks == null) {
			throw new IllegalStateException("tasks not initialized");
		}
		// Signatures are paired with tasks by position. A count mismatch, such as two tasks and
		// three signatures, throws before any task is completed.
		if (signatures.size() != tempTasks.size()) {
			throw new SecurityApplicationException("device returned " + signatures.size() + " signatures, but "
					+ tempTasks.size() + " were requested.");
		}
		Iterator<ISignatureData> iSignature = signatures.iterator();
		tempTasks.stream().forEach(task -> {
			tasksComplete(task, iSignature.next());
		});
	}

	protected void tasksComplete(final SignatureTask task, final ISignatureData signature) {
		// The use count rises once per completed signature.
		incUseCount();
		Log.debug("{} signed {}", StringTools.safeString(this), task);
		task.signatureData = signature;
		task.conversation.complete(task.signatureData);
	}

	protected void tasksCompleteExceptionally(final SignatureTask task, final Throwable e) {
		// Tasks that are already done are skipped, so a completed signature is never overwritten
		// by a failure.
		if (!task.conversation.isDone()) {
			Log.info("{} failed {}", StringTools.safeString(this), task);
			task.conversation.completeExceptionally(e);
		}
	}

	protected void tasksCompleteExceptionally(final Throwable ex) {
		getTasks().stream().forEach(task -> tasksCompleteExceptionally(task, ex));
	}

	protected ISignatureDataList tasksGetSignatureDataList() {
		List<ISignatureData> signatures = getTasks().stream().map(task -> task.signatureData).toList();
		return SignatureDataList.create(signatures);
	}

	protected List<IToBeSignedData> tasksGetToBeSignedData() {
		// Returns the data in the order the tasks were added, which is the order tasksComplete
		// expects the signatures back.
		return getTasks().stream().map(task -> task.toBeSignedData).toList();
	}

	protected void tasksRelease() {
		synchronized (lock) {
			if (tasks != null) {
				for (SignatureTask task : tasks) {
					// Only unfinished conversations are cancelled; completed results stay as they
					// are.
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
			// Returns 0 when no batch is open.
			return tasks == null ? 0 : tasks.size();
		}
	}
}

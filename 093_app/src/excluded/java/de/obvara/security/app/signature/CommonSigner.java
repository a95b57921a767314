/*
 * Abstract signer that collects to-be-signed data as tasks, each with its own conversation, and
 * finishes them together. sign() first runs the task check. It then either queues the task in an
 * open batch started by signBegin, or wraps the task in its own begin/commit cycle and returns the
 * first signature. signCommit authorizes through the optional authentication context, reserves
 * license units for the task count and hands the device work to the subclass's
 * basicSignAuthorized. On success it books the license, writes an audit entry and returns every
 * task's signatureData, which tasksComplete fills. On failure it cancels or fails the tasks. The
 * task list and batch flag are guarded by the inherited lock and are discarded by tasksRelease
 * after each commit, abort or reset.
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
 * Default {@link ISigner} implementation.
 * 
 */
@JsonSerialize(using = SignerSerializer.class)
abstract public class CommonSigner extends CommonSecurityApplication
		implements ISigner {

	public static final String LIC_PROPERTY_APP_SIGN = "de.obvara.security.app.sign.account"; //$NON-NLS-1$

	public static final String ARG_APPROXIMATED_CONTAINER_SIZE = "approximatedContainerSize";

	public static final int DEFAULT_APPROXIMATED_CONTAINER_SIZE = 16 * 1024;

	/**
	 * 32767 equals 2^15 - 1, the largest signed 16-bit value.
	 */
	protected static final int MAX_PDFA_CONFORMANT_CONTAINER_SIZE = 32767;

	private static final Logger Log = LoggerFactory
			.getLogger(CommonSigner.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Source of task indices. getAndIncrement yields 0, 1, 2 and so on over the signer's lifetime.
	 * Neither tasksRelease nor basicReset resets it, so indices and conversation names stay unique
	 * per instance.
	 */
	private final AtomicInteger counter;
	private SignatureFormat signatureFormat;
	/**
	 * Starts as SignatureOptions.NONE, and the setter rejects null, so the getter never returns
	 * null.
	 */
	private SignatureOptions signatureOptions;
	private String hashAlgorithmName;
	/**
	 * Null until buildCertificatePath or setCertificatePath runs. Element 0 is what getCertificate
	 * returns.
	 */
	private IX509PublicKeyCertificate[] certificatePath;
	private String signatureLabel;
	/**
	 * Cleared in basicSignCommit right after the authentication check passes, before the device
	 * work runs.
	 */
	private IAuthenticationEvidence authorizationEvidence;
	private SignatureEvidence signatureEvidence;
	private IAuthenticationContext authorizationContext;
	/**
	 * True between tasksAcquire and tasksRelease. signBegin, signAbort and signCommit test it
	 * under the lock to decide whether a batch is open.
	 */
	private boolean batchMode;
	private String processingMessage;

	/**
	 * Null outside batch mode. tasksAcquire creates a fresh list; tasksRelease cancels unfinished
	 * entries and nulls it.
	 */
	private List<SignatureTask> tasks;

	/**
	 * Cached result of createConversationSignPrepare, built on the first signPrepare and reused
	 * until replaced through the setter.
	 */
	private IConversation<Void> conversationSignPrepare;

	private int approximatedContainerSize = DEFAULT_APPROXIMATED_CONTAINER_SIZE;

	private AlgorithmParameterSpec algorithmParameterSpec;

	protected CommonSigner(CommonDevice device) {
		super(device);
		this.counter = new AtomicInteger();
		this.signatureOptions = SignatureOptions.NONE;
	}

	/**
	 * A reset also drops any open batch and cancels every task whose conversation is not yet done.
	 */
	@Override
	protected void basicReset() {
		super.basicReset();
		tasksRelease();
	}

	/**
	 * Hook run by signAbort after the tasks are released. By default it completes at once.
	 */
	protected IConversation<Void> basicSignAbort() {
		return Conversation.completed(null);
	}

	/**
	 * Device access is checked before any prompt is shown. Without an authorization context there
	 * is no prompt and the conversation completes at once.
	 */
	protected IConversation<Void> basicSignAuthorize() {
		basicSignCheckAccess();
		if (getAuthorizationContext() == null) {
			return Conversation.completed(null);
		}
		return getAuthorizationContext().authenticate(
				createAuthorizationArgs());
	}

	/**
	 * Subclass hook for the device signing work. It is reached only after the authentication check
	 * passed and license units were reserved.
	 */
	protected abstract IConversation<?> basicSignAuthorized();

	/**
	 * Hook run by signBegin after the task list is created. By default it completes at once.
	 */
	protected IConversation<Void> basicSignBegin() {
		return Conversation.completed(null);
	}

	protected void basicSignCheckAccess() {
		SignerTools.checkAccess(getDevice());
	}

	/**
	 * isAuthenticated is tested inside the continuation. A context whose authentication completes
	 * without success therefore still ends in PermissionDenied, which signCommit's failure branch
	 * turns into failed tasks.
	 */
	protected IConversation<?> basicSignCommit() {
		return basicSignAuthorize().thenCompose(ignore -> {
			if (!isAuthenticated()) {
				throw new PermissionDenied("not authenticated");
			}
			setAuthorizationEvidence(null);
			// check if this is a licensed account and reserve number of
			// signatures to be created
			licenseReserve(tasksSize());
			return basicSignAuthorized();
		});
	}

	/**
	 * Lazily created. Repeated calls return the same conversation, so the prepare work runs once
	 * per cached instance.
	 */
	protected IConversation<Void> basicSignPrepare() {
		if (conversationSignPrepare == null) {
			conversationSignPrepare = createConversationSignPrepare();
		}
		return conversationSignPrepare;
	}

	/**
	 * Add task to task queue. Note that this method can be overridden by
	 * sub-classes and should never be called directly.
	 * 
	 * @param toBeSignedData
	 *            The data to be signed.
	 * @return Conversation provider signature for given tbsd.
	 */
	protected IConversation<ISignatureData> basicSignTaskAdd(
			IToBeSignedData toBeSignedData) {
		SignatureTask task = createSignatureTask(toBeSignedData);
		// Outside batch mode a one-task batch is opened, filled and committed. The first signature
		// of the resulting list is returned, or null when the list is empty.
		if (isBatchMode()) {
			// add task and return
			tasksAdd(task);
			// The caller gets the task's own conversation. It completes only when a later
			// signCommit finishes or fails the batch, or when a release cancels it.
			return task.conversation;
		}
		// begin, add task, commit
		return signBegin().thenCompose(ignore -> {
			// begin was successful, add the task
			tasksAdd(task);
			// commit signature operation, extract the signature and return it
			return signCommit()
					.thenApply(
							signatureList -> (ISignatureData) signatureList
									.getSignatures().stream().findFirst()
									.orElse(null));
		});
	}

	/**
	 * Hook run by sign before the task is queued. A failed conversation here means the task is
	 * never added.
	 */
	protected IConversation<Void> basicSignTaskCheck(
			IToBeSignedData toBeSignedData) {
		// no checks by default
		return Conversation.completed(null);
	}

	/**
	 * With no certificate the path becomes an empty array, not null. The start certificate comes
	 * from getCertificate, which here is element 0 of the current path. If the validated chain is
	 * null or empty, the path is just that certificate. Otherwise the chain is copied element by
	 * element into the narrower array type.
	 */
	@Override
	public void buildCertificatePath() {
		if (getCertificate() == null) {
			certificatePath = new IX509PublicKeyCertificate[0];
			return;
		}
		IX509Certificate[] path = ValidationTools
				.getCertificatePath(getCertificate());
		if (path == null || path.length == 0) {
			certificatePath = new IX509PublicKeyCertificate[] { getCertificate() };
		} else {
			certificatePath = new IX509PublicKeyCertificate[path.length];
			System.arraycopy(path, 0, certificatePath, 0, path.length);
		}
	}

	/**
	 * Hook run from signCommit's failure branch. It does nothing by default.
	 */
	protected void createAuditEntryFailure() {
		// nop by default
	}

	/**
	 * Builds a JSON audit message with the transaction type, the certificate subject name and the
	 * evidence maps when present. Any exception while building or logging is only logged as a
	 * warning, so auditing cannot fail a completed commit.
	 */
	protected void createAuditEntrySuccess() {
		try {
			Map<String,Object> msgParams = new HashMap<>();
			msgParams.put("tx", "signature");
			IX509Certificate cert = this.getCertificate();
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
			// No entry is written when no audit instance is available.
			if (Audit.get() != null) {
				Audit.get().log(message);
			}
		} catch (Exception e) {
			Log.warn("{} failed to write audit entry", this, e);
		}
	}

	/**
	 * The description is added only when signature evidence exists. It is an HTML fragment: a bold
	 * localized heading, two breaks, then one list item per evidence label. For example, two items
	 * labelled A and B give <ul><li>A</li><li>B</li></ul>.
	 */
	protected IArgs createAuthorizationArgs() {
		IArgs authArgs = Args.create();
		// create with a description
		if (getSignatureEvidence() != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("<b>");
			sb.append(Msg.getString("CommonSigner.authorize.message"));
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
		// nop by default
		return Conversation.completed(null);
	}

	/**
	 * Returns null by default, so getPrincipal yields null unless a subclass overrides this.
	 */
	protected IPrincipal createPrincipal(IX509PublicKeyCertificate certificate) {
		return null;
	}

	/**
	 * Example: the fourth task created on a signer gets index 3 and a conversation named
	 * signature-task-3.
	 */
	protected SignatureTask createSignatureTask(IToBeSignedData toBeSignedData) {
		SignatureTask task = new SignatureTask();
		task.index = counter.getAndIncrement();
		task.toBeSignedData = toBeSignedData;
		task.conversation = new Conversation<ISignatureData>(
				"signature-task-" + task.index);
		return task;
	}

	@Override
	public AlgorithmParameterSpec getAlgorithmParameterSpec() {
		return algorithmParameterSpec;
	}

	public void setAlgorithmParameterSpec(
			AlgorithmParameterSpec algorithmParameterSpec) {
		this.algorithmParameterSpec = algorithmParameterSpec;
	}

	@Override
	public int getApproximatedContainerSize() {
		return approximatedContainerSize;
	}

	public void setApproximatedContainerSize(int approximatedContainerSize) {
		this.approximatedContainerSize = approximatedContainerSize;
	}

	public IAuthenticationContext getAuthorizationContext() {
		return authorizationContext;
	}

	public void setAuthorizationContext(
			IAuthenticationContext authorizationContext) {
		this.authorizationContext = authorizationContext;
	}

	public IAuthenticationEvidence getAuthorizationEvidence() {
		return authorizationEvidence;
	}

	public void setAuthorizationEvidence(
			IAuthenticationEvidence authorizationEvidence) {
		this.authorizationEvidence = authorizationEvidence;
	}

	/**
	 * Null when the path is unset or empty; otherwise the first entry.
	 */
	@Override
	public IX509PublicKeyCertificate getCertificate() {
		IX509PublicKeyCertificate[] tmpPath = getCertificatePath();
		return tmpPath != null && tmpPath.length != 0 ? tmpPath[0] : null;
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

	/**
	 * Reports the algorithm name of the certificate's public key, or null when there is no
	 * certificate.
	 */
	@Override
	public String getEncryptionAlgorithmName() {
		IX509PublicKeyCertificate certificate = getCertificate();
		return certificate == null ? null : certificate.getPublicKey()
				.getAlgorithm();
	}

	@Override
	public String getHashAlgorithmName() {
		return hashAlgorithmName;
	}

	@Override
	public void setHashAlgorithmName(String hashAlgorithmName)
			throws SecurityApplicationException {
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
		// no preference by default
		return null;
	}

	/**
	 * Return a principal with access to the certificate used by the signer.
	 * 
	 * @return See above.
	 */
	@Override
	public IPrincipal getPrincipal() {
		IX509PublicKeyCertificate certificate = getCertificate();
		return certificate == null ? null : createPrincipal(certificate);
	}

	public String getProcessingMessage() {
		return processingMessage;
	}

	public void setProcessingMessage(String processingMessage) {
		this.processingMessage = processingMessage;
	}

	/**
	 * The message parameter is the current task count, which getTasks gives as 0 outside batch
	 * mode.
	 */
	protected String getProcessingMessageDefault() {
		return Msg.getString("CommonSigner.processing.message", getTasks()
				.size());
	}

	/**
	 * A custom message is used unless it is null or empty; otherwise the localized default is
	 * used. Either text then goes through expand.
	 */
	public String getProcessingMessageExpanded() {
		String msg = getProcessingMessage();
		if (StringTools.isEmpty(msg)) {
			msg = getProcessingMessageDefault();
		}
		return expand(msg);
	}

	public SignatureEvidence getSignatureEvidence() {
		return signatureEvidence;
	}

	public void setSignatureEvidence(SignatureEvidence signatureEvidence) {
		this.signatureEvidence = signatureEvidence;
	}

	@Override
	public SignatureFormat getSignatureFormat() {
		return signatureFormat;
	}

	@Override
	public void setSignatureFormat(SignatureFormat family) {
		this.signatureFormat = family;
	}

	/**
	 * Falls back to a localized default only while the label is null. An empty string is returned
	 * as is.
	 */
	@ResolveProperty(property = "signatureLabel")
	public String getSignatureLabel() {
		if (signatureLabel == null) {
			return Msg.getString("CommonSigner.signatureLabelDefault"); //$NON-NLS-1$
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
	public void setSignatureOptions(SignatureOptions signatureOptions) {
		if (signatureOptions == null) {
			throw new IllegalArgumentException("'signatureOptions' cannot be null");
		}
		this.signatureOptions = signatureOptions;
	}

	/**
	 * Return an unmodifiable list with currently managed signature tasks.
	 * 
	 * @return See above.
	 */
	protected List<SignatureTask> getTasks() {
		synchronized (lock) {
			return tasks == null ? List.of() : List.copyOf(tasks);
		}
	}

	protected boolean isBatchMode() {
		return batchMode;
	}

	protected void setBatchMode(boolean batchMode) {
		this.batchMode = batchMode;
	}

	/**
	 * Declared final so the check-then-add order holds. The task is added only once the check
	 * conversation succeeds.
	 */
	@Override
	public final IConversation<ISignatureData> sign(
			IToBeSignedData toBeSignedData) {
		return basicSignTaskCheck(toBeSignedData).thenCompose(
				ignore -> basicSignTaskAdd(toBeSignedData));
	}

	/**
	 * Fails when no batch is open. Otherwise the open tasks are cancelled and the batch closed
	 * under the lock, and the abort hook runs afterwards, outside it.
	 */
	@Override
	public final IConversation<Void> signAbort() {
		synchronized (lock) {
			if (!isBatchMode()) {
				return Conversation
						.failed(new SecurityApplicationException("not in batch mode"));
			}
			tasksRelease();
		}
		return basicSignAbort();
	}

	/**
	 * Only one batch can be open at a time. A second signBegin fails and leaves the existing task
	 * list untouched.
	 */
	@Override
	public final IConversation<Void> signBegin() {
		synchronized (lock) {
			if (isBatchMode()) {
				return Conversation
						.failed(new SecurityApplicationException("batch mode already started"));
			}
			tasksAcquire();
		}
		return basicSignBegin();
	}

	/**
	 * Only the batch check runs under the lock. Authorization and device work run outside it.
	 */
	@Override
	public final IConversation<ISignatureDataList> signCommit() {
		publishStart("sign"); //$NON-NLS-1$
		synchronized (lock) {
			if (!isBatchMode()) {
				return Conversation
						.failed(new SecurityApplicationException("not in batch mode"));
			}
		}
		return basicSignCommit()
				.thenApply(
						ignore -> {
							// tasksRelease must come last because it discards the task list that
							// tasksGetSignatureDataList reads.
							licenseBookingCommit();
							createAuditEntrySuccess();
							publishOk("sign"); //$NON-NLS-1$
							ISignatureDataList signatures = tasksGetSignatureDataList();
							tasksRelease();
							return signatures;
						}).exceptionally(
						ex -> {
							// Tasks and failure listeners receive the unwrapped cause, while the
							// original exception is rethrown to the caller.
							Throwable tmpEx = ExceptionTools.unwrap(ex);
							licenseBookingAbort();
							createAuditEntryFailure();
							// A cancellation cancels every task conversation. Any other error
							// completes only the still-pending tasks exceptionally; tasks that
							// already finished keep their results.
							if (ExceptionTools.isCancellation(ex)) {
								// propagate the cancellation to all tasks
								publishCancel("sign"); //$NON-NLS-1$
								tasksCancel();
							} else {
								publishFail(tmpEx, "sign"); //$NON-NLS-1$
								tasksCompleteExceptionally(tmpEx);
							}
							sendNotificationFailed(tmpEx);
							// Leaves batch mode even after a failure, so a new signBegin can
							// follow.
							tasksRelease();
							// always propagate exception to caller
							throw Conversation.rethrowable(ex);
						});
	}

	@Override
	public final IConversation<Void> signPrepare() {
		return basicSignPrepare();
	}

	/**
	 * Put this application in batch mode and create the container for tasks.
	 */
	protected void tasksAcquire() {
		synchronized (lock) {
			setBatchMode(true);
			tasks = new ArrayList<>();
		}
	}

	/**
	 * Add task to internal task queue. To be done to prepare completing the
	 * tasks.
	 * 
	 * @param task
	 *            The task to be added.
	 */
	protected void tasksAdd(SignatureTask task) {
		// Requires an open batch; outside one the list is null.
		synchronized (lock) {
			tasks.add(task);
		}
	}

	/**
	 * Cancel all tasks.
	 */
	protected void tasksCancel() {
		getTasks().stream()
				.forEach(task -> {
					tasksCancel(task);
		});
	}

	/**
	 * Cancel the task.
	 * 
	 * @param task
	 *            The task to be canceled.
	 */
	protected void tasksCancel(SignatureTask task) {
		Log.info("{} canceled {}", StringTools.safeString(this), task); //$NON-NLS-1$
		task.conversation.cancel(false);
	}

	/**
	 * Complete all open tasks with the collection of signature results.
	 * 
	 * @param signatures
	 *            The collection of signatures to be returned to the
	 *            corresponding tasks.
	 * @throws SecurityApplicationException
	 *             If the number of signatures do not fit to the number of open
	 *             (raised) tasks.
	 */
	protected void tasksComplete(List<ISignatureData> signatures)
			throws SecurityApplicationException {
		List<SignatureTask> tempTasks = getTasks();
		if (tempTasks == null) {
			throw new IllegalStateException("tasks not initialized");
		}
		// check if the sizes of both lists match
		if (signatures.size() != tempTasks.size()) {
			throw new SecurityApplicationException("device returned "
					+ signatures.size() + " signatures"
					+ ", but " + tempTasks.size() + " were requested."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Iterator<ISignatureData> iSignature = signatures.iterator();
		// run through all task and set the corresponding results
		tempTasks.stream().forEach(
				task -> tasksComplete(task, iSignature.next()));
	}

	/**
	 * Complete the task with the computed signature.
	 * 
	 * @param task
	 *            The task to complete.
	 * @param data
	 *            The computed signature.
	 */
	protected void tasksComplete(SignatureTask task, ISignatureData data) {
		// Each completed task counts as one use of the application.
		incUseCount();
		Log.debug("{} signed {}", StringTools.safeString(this), task); //$NON-NLS-1$
		task.signatureData = data;
		task.conversation.complete(task.signatureData);
	}

	/**
	 * Complete the task exceptionally.
	 * 
	 * @param task
	 *            The task to fail.
	 * @param ex
	 *            The reason of the failure.
	 */
	protected void tasksCompleteExceptionally(SignatureTask task, Throwable ex) {
		// Finished tasks keep their result; only pending ones receive the error.
		if (!task.conversation.isDone()) {
			Log.info("{} failed {}", StringTools.safeString(this), task); //$NON-NLS-1$
			task.conversation.completeExceptionally(ex);
		}
	}

	protected void tasksCompleteExceptionally(Throwable ex) {
		getTasks().stream()
				.forEach(task -> {
					tasksCompleteExceptionally(task, ex);
				});
	}

	/**
	 * Return results of open tasks as SignatureDataList.
	 * 
	 * @return See above.
	 */
	protected ISignatureDataList tasksGetSignatureDataList() {
		List<ISignatureData> signatures = getTasks().stream()
				.map(task -> task.signatureData).toList();
		return SignatureDataList.create(signatures);
	}

	/**
	 * Create and return a list of tbs data from all currently open/raised
	 * tasks.
	 * 
	 * @return The tbs-data list of open/raised tasks.
	 */
	protected List<IToBeSignedData> tasksGetToBeSignedData() {
		return getTasks().stream().map(task -> task.toBeSignedData)
				.toList();
	}

	/**
	 * Release all resources associated to prepare-signing operations.
	 */
	protected void tasksRelease() {
		synchronized (lock) {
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

	/**
	 * Return the number of currently stored tasks.
	 * 
	 * @return See above.
	 */
	protected int tasksSize() {
		// Zero outside batch mode.
		synchronized (lock) {
			return tasks == null ? 0 : tasks.size();
		}
	}

}

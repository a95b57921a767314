package de.obvara.security.app.signature;

import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.security.signature.common.ISignatureData;
import de.obvara.security.signature.common.IToBeSignedData;
import de.obvara.security.signature.common.SignatureTask;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.monitor.Trace;

import java.util.concurrent.ExecutionException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.event.Level;

/**
 * Abstract base class for {@link ISigner} that use a single operation per
 * signature to create a series of signatures.
 * 
 */

public abstract class CommonSingleSigner extends CommonSigner {

	private static IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory
			.getLogger(CommonSingleSigner.class);

	public CommonSingleSigner(CommonDevice device) {
		super(device);
	}

	/**
	 * Create signatures one by one.
	 * 
	 */
	@Override
	protected IConversation<?> basicSignAuthorized() {
		// Seeded with an already completed conversation so the first task starts at once and every
		// later task can be chained the same way.
		IConversation<?> inner = Conversation.completed(null);
		for (SignatureTask task : getTasks()) {
			// Each task is composed onto the previous one, so signatures are created strictly one
			// after another, in the order of getTasks(). A failure in one step skips all later
			// tasks.
			inner = inner.thenCompose(ignore -> {
				return basicSignAuthorizedSingle(task.toBeSignedData);
			}).thenApply(signature -> {
				// The result is recorded before the next task starts, so tasks finish in the same
				// order they were submitted.
				tasksComplete(task, (ISignatureData) signature);
				return task;
			});
		}
		return inner;
	}

	/**
	 * Create a signature for a single document.
	 * 
	 * If the restriction check fails, the signer is re-authenticated before
	 * signing.
	 * 
	 * @return An {@link IConversation} that represents the execution.
	 */
	protected IConversation<ISignatureData> basicSignAuthorizedSingle(
			IToBeSignedData data) {
		// any license expired/disabled?

		try {
			// authenticate the session
			if (!checkRestriction()) {
				// Deauthentication comes first, so the authenticate call below runs a fresh
				// authentication and does not reuse the old session.
				deauthenticate();
				try {
					// This blocks until authentication completes, so signing starts only on an
					// authenticated session.
					authenticate().get();

				} catch (InterruptedException e) {
					// The interrupt flag is restored, so callers further up can still see the
					// interruption.
					Thread.currentThread().interrupt();
					throw new SecurityApplicationException(
							"execution interrupted", e);
				} catch (ExecutionException e) {
					// The cause chain is searched for a SecurityApplicationException, so callers
					// get the typed cause and not the executor wrapper.
					throw ExceptionTools.createTypedFromChain(e,
							SecurityApplicationException.class);
				}
			}
		} catch (LicenseException e) {
			// A license problem is reported as a failed conversation with a localized message, not
			// thrown.
			String msg = Msg.getString("CommonSigner.ExLicense"); //$NON-NLS-1$
			return Conversation
					.failed(new SecurityApplicationException(msg, e));
		} catch (SecurityApplicationException e) {
			return Conversation.failed(e);
		} catch (Exception e) {
			// Any other exception is wrapped as well, so this method hands back failures only
			// through the returned conversation.
			return Conversation.failed(new SecurityApplicationException(e));
		}
		//
		// master checks OK, perform the dynamic actions
		//
		Trace.get().sample(Level.INFO, "enter signer "); //$NON-NLS-1$
		try {
			return basicSignSingle(data);
		} finally {
			// The finally block writes "leave" even when basicSignSingle throws, so enter/leave
			// samples stay paired.
			Trace.get().sample(Level.INFO, "leave signer "); //$NON-NLS-1$
		}
	}

	/**
	 * Subclasses perform the actual signing of one document here. This is only called after the
	 * restriction and authentication checks have passed.
	 */
	protected abstract IConversation<ISignatureData> basicSignSingle(
			IToBeSignedData data);

}

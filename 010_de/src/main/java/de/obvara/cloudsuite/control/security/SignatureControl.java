/*
 * Base for controls that run one signing step per selected principal. onSelection submits a task
 * that clears non-sticky notices on the device's principals. If the selected principal has an
 * error, the task asks the user to acknowledge it; otherwise it builds a step through the subclass
 * and enters it. Each step gets the PIN, the prompt, an executor and a completion callback that
 * leads to onStepFinished, which records the step's principal. initializeFromArgs must run before
 * selection, because the PIN and prompt are copied into each step when it is created.
 */
package de.obvara.cloudsuite.control.security;

import de.obvara.cloudsuite.control.common.ActivityReporter;
import de.obvara.cloudsuite.control.common.PrincipalBasedControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.device.IPrincipal;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.activity.RequestConfirmation;
import de.obvara.tools.activity.Requester;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.message.CommonMessages;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.Reporter;

import java.util.concurrent.Future;

/**
 * Abstract base for controls requiring a signature step.
 */
public abstract class SignatureControl extends PrincipalBasedControl {

	private static final long serialVersionUID = 1L;

	private static final String ARG_AUTHENTICATIONPIN = "authenticationPIN";

	public static final String ARG_AUTHENTICATIONPROMPT = "authenticationPrompt";
	
	/**
	 * The empty default means createSecurityApplication leaves the application's own PIN handling
	 * in place.
	 */
	private Secret authenticationPin = Secret.EMPTY;

	private String authenticationPrompt = null;

	public SignatureControl(IActivity<?> parent,
			CloudSuiteRootDeviceProvider provider) {
		super(parent, provider);
	}

	@Override
	protected void argsDeclare(IDeclarationBlock declaration)
			throws DeclarationException {
		super.argsDeclare(declaration);
		ArgumentDeclaration.declareConstant(declaration,
				ARG_AUTHENTICATIONPROMPT, null, null, String.class,
				"Message to be display when prompting for authentication");
	}

	protected abstract SignatureStep<? extends SignatureControl, ? extends ISecurityApplication> basicCreateSignatureStep(
			IPrincipal principal);

	/*
	 * Create a new signature step and make sure that it goes back to the
	 * control upon completion.
	 */
	protected SignatureStep<? extends SignatureControl, ? extends ISecurityApplication> createSignatureStep(
			IPrincipal principal) {
		final SignatureStep<? extends SignatureControl, ? extends ISecurityApplication> signActivity = basicCreateSignatureStep(principal);
		// The callback passes the step itself, so subclass overrides of onStepFinished can cast it
		// to their own step type.
		signActivity.addTaskCallback(new TaskCallbackAdapter<Void>() {
			@Override
			protected void onFinished(Void result) {
				SignatureControl.this.onStepFinished(signActivity);
			}

		});
		signActivity.setAuthenticationPin(authenticationPin);
		signActivity.setAuthenticationPrompt(authenticationPrompt);
		// hand over a executor service to accept callbacks
		signActivity.setExecutorService(decorateExecutor(Executor.get()));
		return signActivity;
	}

	@Override
	protected void initializeFromArgs() throws Exception {
		super.initializeFromArgs();
		// The current field values serve as defaults, so a missing argument keeps the earlier
		// value.
		authenticationPin = ArgTools.getSecretHide(getArgs(),
				ARG_AUTHENTICATIONPIN, authenticationPin);
		authenticationPrompt = ArgTools.getString(getArgs(),
				ARG_AUTHENTICATIONPROMPT, authenticationPrompt);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Future<IActivity> onSelection(final IPrincipal principal) {
		return getExecutorService().submit(() -> {
			// The raw cast assumes that each principal the device lists for this filter implements
			// INoticesSupport; clearing them all removes non-sticky notices left over from earlier
			// selections.
			for(INoticesSupport support : (Iterable<INoticesSupport>) (Iterable) IterableTools.in(principal
					.getDevice().listPrincipals(getPrincipalFilter()))) {
				NoticeTools.clearNonSticky(support);
			}
			// With an error on the principal no step is created, and the Future yields null.
			if (NoticeTools.hasError(principal)) {
				IMessage message = PACKAGE.Messages
										.getMessage("SignatureControl.error.principalErrors"); //$NON-NLS-1$
				RequestConfirmation.requestAcknowledge(SignatureControl.this,
							CommonMessages.Empty, message,
							Requester.SEVERITY_INFO);
			} else {
				// The current reporter is saved and an ActivityReporter for this control is
				// installed; the onFinally callback puts the saved one back when the step ends.
				final IReporter reporter = Reporter.get();
				Reporter.set(new ActivityReporter(SignatureControl.this));
				final SignatureStep<SignatureControl, ? extends ISecurityApplication> signActivity =
					(SignatureStep<SignatureControl, ? extends ISecurityApplication>) createSignatureStep(principal);
				signActivity.addTaskCallback(new TaskCallbackAdapter<Void>() {
					@Override
					public void onFinally() {
						Reporter.set(reporter);
					}
				});
				// Entering starts the step; the Future's value is the step itself, not its result.
				signActivity.enter();
				return signActivity;
			}			
			return null;
		});
	}

	@Override
	protected void onStepFinished(IActivity<?> step) {
		// The cast requires every finished step to be a SignatureStep; the principal is recorded
		// before the superclass handling runs.
		setLastPrincipal(((SignatureStep<?,?>) step).getPrincipal());
		super.onStepFinished(step);
	}

}

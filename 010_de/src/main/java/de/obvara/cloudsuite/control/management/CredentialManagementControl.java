/*
 * Runs PIN change, initialization and reset on token credentials, each as a
 * CredentialManagementStep. Each entry method builds its step, sends the step's finish to
 * onStepFinished and gives it a decorated executor. process then runs on this control's executor
 * to clear notices, check the license and start the step. The filter expression comes from the
 * credentialFilter argument and is parsed on each getCredentialFilter call, both here and by the
 * device provider.
 */
package de.obvara.cloudsuite.control.management;

import de.obvara.cloudsuite.control.common.ActivityReporter;
import de.obvara.cloudsuite.control.common.DeviceControl;
import de.obvara.cloudsuite.device.CloudSuiteRootDeviceProvider;
import de.obvara.security.device.ICredential;
import de.obvara.security.device.ICredentialFilter;
import de.obvara.security.device.IPrincipalFilter;
import de.obvara.security.device.common.CredentialQuery;
import de.obvara.tools.activity.IActivity;
import de.obvara.tools.collection.IterableTools;
import de.obvara.tools.concurrent.Executor;
import de.obvara.tools.concurrent.TaskCallbackAdapter;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.ArgumentDeclaration;
import de.obvara.tools.functor.DeclarationException;
import de.obvara.tools.functor.IDeclarationBlock;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.notice.INoticesSupport;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.reporter.IReporter;
import de.obvara.tools.reporter.Reporter;
import de.obvara.tools.string.StringTools;

/**
 * A {@link DeviceControl} used to access and manage security token credentials.
 */
public class CredentialManagementControl extends DeviceControl implements
		ICredentialManagementControl<Void> {

	private static final long serialVersionUID = 1L;

	private static final String ARG_CREDENTIAL_FILTER = "credentialFilter";

	/**
	 * Credential query expression, where null or empty means no filtering; only
	 * initializeFromArgsCredentialFilterClientExpression sets it.
	 */
	private String credentialFilterClientExpression = null;

	public CredentialManagementControl(IActivity<?> parent,
			CloudSuiteRootDeviceProvider deviceProvider) {
		super(parent, deviceProvider);
	}

	@Override
	protected void argsDeclare(IDeclarationBlock block) throws DeclarationException {
		super.argsDeclare(block);
		// Declares credentialFilter as a String argument; the expression given here preselects
		// credentials that are changeable, initializable or resettable.
		ArgumentDeclaration.declareConstant(
				block, //
				ARG_CREDENTIAL_FILTER, //
				null, //
				"(credential.changeable || credential.initializable || credential.resettable)", //
				String.class, //
				"Pre-select credentials allowed");
	}

	@Override
	protected void argsDefineDefaults() {
		// putPathIfAbsent only fills gaps, so values already in the args win; the credential
		// selector starts on its own, the principal selector does not.
		super.argsDefineDefaults();
		// preset some obvara core configuration settings
		ArgTools.putPathIfAbsent(getArgs(),
				"deviceProvider.smartcard.principalSelector.autostart", false);
		ArgTools.putPathIfAbsent(getArgs(),
				"deviceProvider.smartcard.credentialSelector.autostart", true);
	}

	@Override
	public void changeCredential(ICredential credential) {
		ChangeCredentialStep step = new ChangeCredentialStep(credential, this);
		step.addTaskCallback(new TaskCallbackAdapter<Void>() {
			@Override
			protected void onFinished(Void result) {
				onStepFinished(step);
			}
		});
		step.setExecutorService(decorateExecutor(Executor.get()));
		// process only queues work on this control's executor, so this method returns before the
		// card is touched.
		process(credential, step);
	}

	@Override
	protected CloudSuiteRootDeviceProvider decorateDeviceProvider(CloudSuiteRootDeviceProvider deviceProvider) {
		CloudSuiteRootDeviceProvider rdp = super.decorateDeviceProvider(deviceProvider);
		// set a credential filter
		rdp.setStaticCredentialFilterSupplier(() -> {
			return getCredentialFilter();
		});
		return rdp;
	}

	@Override
	public ICredentialFilter getCredentialFilter() {
		// A null or empty expression yields a null filter. A malformed expression surfaces as
		// IllegalStateException on every call.
		if (StringTools.isEmpty(credentialFilterClientExpression)) {
			return null;
		}
		try {
			return CredentialQuery.create(credentialFilterClientExpression);
		} catch (ObjectCreationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public IPrincipalFilter getPrincipalFilter() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void initializeCredential(ICredential credential) {
		InitializeCredentialStep step = new InitializeCredentialStep(credential, this);
		step.addTaskCallback(new TaskCallbackAdapter<Void>() {
			@Override
			protected void onFinished(Void result) {
				onStepFinished(step);
			}
		});
		step.setExecutorService(decorateExecutor(Executor.get()));
		process(credential, step);
	}

	@Override
	protected void initializeFromArgs() throws Exception {
		super.initializeFromArgs();
		initializeFromArgsCredentialFilterClientExpression();

	}

	protected void initializeFromArgsCredentialFilterClientExpression() {
		// The current field value is the fallback, so an absent argument keeps the earlier
		// expression, which is null at first.
		credentialFilterClientExpression = ArgTools.getString(getArgs(), ARG_CREDENTIAL_FILTER,
				credentialFilterClientExpression);
	}

	protected void process(final ICredential credential, final CredentialManagementStep<?> step) {
		getExecutorService().submit(() -> {
			// Clears non-sticky notices on each credential of the same device that passes the
			// filter, before the new attempt starts.
			for (INoticesSupport noticesSupport : IterableTools.in(credential.getDevice()
					.listCredentials(getCredentialFilter()))) {
				// clear any pending notices
				NoticeTools.clearNonSticky(noticesSupport);
			}

			if (LicenseEnvironment.get().isAuthorized()) {
				// The previous reporter is saved and restored in onFinally, so this step's
				// progress goes to this control and the swap does not outlive the step.
				IReporter reporter = Reporter.get();
				Reporter.set(new ActivityReporter(CredentialManagementControl.this));
				step.addTaskCallback(new TaskCallbackAdapter<Void>() {
					@Override
					public void onFinally() {
						Reporter.set(reporter);
					}
				});
				// start the action
				step.enter();
			} else {
				// Without a license the step never starts, and this control fails with a
				// LicenseException instead.
				reportNotAuthorized();
				fail(new LicenseException("credential management not authorized"));
			}
		});
	}

	@Override
	public void resetCredential(ICredential credential) {
		ResetCredentialStep step = new ResetCredentialStep(credential, this);
		step.addTaskCallback(new TaskCallbackAdapter<Void>() {
			@Override
			protected void onFinished(Void result) {
				onStepFinished(step);
			}
		});
		step.setExecutorService(decorateExecutor(Executor.get()));
		process(credential, step);
	}

}

/*
 * Security application base for an application on a CommonDevice, covering authentication, use
 * restrictions, license bookings, template expansion and observation publishing. authenticate
 * wraps the subclass hook basicAuthenticate in a conversation. On success it records the time,
 * resets the use count and sets the authenticated flag. On failure with an AuthenticationException
 * it clears the PIN and raises an event. Device notices report each stage. checkRestriction
 * compares uses and elapsed time with the configured limits. The license methods reserve from an
 * optional account and commit or abort the pending booking, and validate runs the descriptor's
 * policy and throws on errors.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.AuthenticationException;
import de.obvara.security.app.AuthenticationExceptionEvent;
import de.obvara.security.app.IApplicationPolicy;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.common.CommonDevice;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.authenticate.PasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.ExpressionEvaluator;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.expression.Mode;
import de.obvara.tools.expression.ReflectiveResolver;
import de.obvara.tools.expression.TaggedStringEvaluator;
import de.obvara.tools.expression.TemplateEvaluator;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseStateSupport;
import de.obvara.tools.license.ILicenseWithdrawal;
import de.obvara.tools.license.LicenseException;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.message.IMessageBundle;
import de.obvara.tools.message.LiteralMessage;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.Notice;
import de.obvara.tools.observation.api.Observation;
import de.obvara.tools.string.StringTools;
import de.obvara.tools.validation.IValidationResult;
import de.obvara.tools.validation.ValidationTools;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CommonSecurityApplication
		extends AbstractSecurityApplication
		implements IStringEvaluator {

	private static final Logger Log = LoggerFactory.getLogger(
			CommonSecurityApplication.class);

	private static final IMessageBundle Msg = PACKAGE.Messages;

	/**
	 * Set only after basicAuthenticate succeeds, and cleared by deauthenticate and dispose;
	 * AtomicBoolean lets other threads read it without locking.
	 */
	private final AtomicBoolean authenticated;

	private final IStringEvaluator basicResolver;

	private final IStringEvaluator templateEvaluator;

	/**
	 * Shared across every publish call, so keys put here persist and appear in all later
	 * observations.
	 */
	private final Map<String, Object> publishProperties;

	private IPasswordProvider passwordProvider;

	private String authenticationPrompt;

	private long authenticationTime;

	private Secret authenticationPin;

	/**
	 * Counts uses since the last successful authentication; it is reset to 0 there and raised only
	 * by incUseCount.
	 */
	private int useCount;

	private int restrictionCount;

	private long restrictionTime;

	private ILicenseAccount licenseAccount;

	private ILicenseWithdrawal licenseBooking;

	protected CommonSecurityApplication(CommonDevice device) {
		super(device);
		this.authenticated = new AtomicBoolean(false);
		this.basicResolver = new ReflectiveResolver(this);
		this.templateEvaluator = TaggedStringEvaluator.decorate(ExpressionEvaluator.get(Mode.UNTRUSTED), this);
		this.publishProperties = new HashMap<>();
		// -1 for both limits and for the authentication time means not set; checkRestriction
		// treats any limit of 0 or below as no limit.
		this.restrictionCount = -1;
		this.restrictionTime = -1;
		this.authenticationTime = -1;
		this.useCount = 0;
	}

	@Override
	public IConversation<Void> authenticate() {
		// If already authenticated, it returns a completed conversation without sending notices or
		// calling the hook.
		if (isAuthenticated()) {
			return Conversation.completed(null);
		}
		sendNotification(
				new Notice(Msg, "application.authenticationRequired", getLabel()));
		return basicAuthenticate()
				.thenAccept(ignore -> {
					// Each successful authentication restarts both the use count and the time
					// window that checkRestriction measures.
					authenticationTime = System.currentTimeMillis();
					useCount = 0;
					authenticated.set(true);
					sendNotification(
							new Notice(Msg, "application.authenticationFinished", getLabel()));
				})
				.exceptionally(e -> {
					sendNotification(new Notice(Msg,
							30, false,
							"application.authenticationFailed", getLabel()));
					// For an AuthenticationException this empties the PIN and fires an
					// AuthenticationExceptionEvent; other failures get only the severity-30
					// notice. The error is then rethrown, so the returned conversation still
					// completes exceptionally.
					handleAuthenticationFailed(e);
					throw Conversation.rethrowable(e);
				});
	}

	protected IConversation<Void> basicAuthenticate() {
		// override if needed
		return Conversation.completed(null);
	}

	protected void basicDeauthenticate() throws SecurityApplicationException {
		// override if needed
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		authenticated.set(false);
	}

	@Override
	protected CommonDevice basicGetDevice() {
		// The cast holds because the only constructor accepts a CommonDevice.
		return (CommonDevice) super.basicGetDevice();
	}

	@Override
	protected void basicReset() {
		super.basicReset();
		// Forgets the pending booking without committing or aborting it.
		licenseBooking = null;
	}

	private void buildAndPublishObservation(String subcode, String step) {
		publishPropertyPut("app", this);
		publishPropertyPut("id", getId());
		publishPropertyPut("operation", getPublishCodePrefix());
		publishPropertyPut("subcode", subcode);

		// With the default prefix and subcode "ok", the message is looked up under
		// "application.ok"; all shared properties are copied into the builder.
		Observation.ObservationBuilder builder = Observation.builder()
				.source(getPublishSource()).message(
						Msg.getMessage(getPublishCodePrefix() + "." + subcode))
				.putAll(getPublishProperties());
		// The step goes only into this observation, not into the shared map, so it does not leak
		// into later ones.
		if (step != null) {
			builder.put("step", step);
		}

		builder.build().publish();
	}

	/**
	 * Check if the established restrictions are satisfied.
	 *
	 * @return true if all restrictions are satisfied.
	 */
	protected boolean checkRestriction() {
		// A count limit is reached once uses equal it: with restrictionCount 3 and useCount 3, 3
		// <= 3 fails the check.
		if (getRestrictionCount() > 0 && getRestrictionCount() <= getUseCount()) {
			return false;
		}
		if (getRestrictionTime() > 0) {
			// A time limit compares milliseconds since authentication: with restrictionTime 60000
			// and 61000 ms elapsed, the check fails. When both limits are set, the count is tested
			// first and then the time decides.
			return getRestrictionTime() >= getUseTime();
		}
		return true;
	}

	@Override
	public void deauthenticate() throws SecurityApplicationException {
		// The flag is cleared before the hook, so the application counts as unauthenticated even
		// if basicDeauthenticate throws.
		authenticated.set(false);
		basicDeauthenticate();
	}

	@Override
	public Object evaluate(String expr, IArgs args)
			throws EvaluationException {
		return basicResolver.evaluate(expr, args);
	}

	/**
	 * Expressions in {@code template} will be resolved. Errors will be logged.
	 *
	 * @param template
	 * @return The expanded {@code template}
	 */
	public String expand(String template) {
		if (template == null) {
			return null;
		}
		String ret = template;
		try {
			// On an evaluation error the warning is logged and the unexpanded template is
			// returned.
			ret = (String) getTemplateEvaluator().evaluate(template, Args.create());
		} catch (EvaluationException e) {
			Log.warn(e.getMessage(), e);
		}
		return ret;
	}

	protected Secret getAuthenticationPin() {
		return authenticationPin;
	}

	@Override
	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	protected String getAuthenticationPromptDefault() {
		return "";
	}

	protected IMessage getAuthenticationPromptExpanded() {
		String defaultPrompt = getAuthenticationPromptDefault();
		String prompt = getAuthenticationPrompt();
		// An empty prompt falls back to the default. Either way the template can refer to the
		// default under the path prompt.default, and it is evaluated in UNTRUSTED mode.
		if (StringTools.isEmpty(prompt)) {
			prompt = defaultPrompt;
		}
		IArgs args = Args.create();
		ArgTools.putPath(args, "prompt.default", defaultPrompt);
		String result = TemplateEvaluator.evaluateString(Mode.UNTRUSTED, prompt, args);
		return LiteralMessage.create(result);
	}

	public long getAuthenticationTime() {
		return authenticationTime;
	}

	protected IMessage getAuthenticationTitle() {
		return Msg.getMessage("CommonSecurityApplication.Authentication.title");
	}

	@Override
	public ILicenseAccount getLicenseAccount() {
		return licenseAccount;
	}

	@Override
	public EnumLicenseState getLicenseState() {
		IDevice device = getDevice();
		// If the device has no license support, the application reports VALID.
		if (device instanceof ILicenseStateSupport) {
			return ((ILicenseStateSupport) device).getLicenseState();
		}
		return EnumLicenseState.VALID;
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		// Without an explicit provider, the shared PasswordProvider.get() result is returned on
		// each call and the field stays null.
		if (passwordProvider == null) {
			return PasswordProvider.get();
		}
		return passwordProvider;
	}

	protected String getPublishCodePrefix() {
		return "application";
	}

	protected Map<String, Object> getPublishProperties() {
		return publishProperties;
	}

	protected String getPublishSource() {
		// Example: provider id "p" and device id "d" give the source "device.p.d".
		return "device." + getDevice().getDeviceProvider().getId() + "."
				+ getDevice().getId();
	}

	@Override
	public int getRestrictionCount() {
		return restrictionCount;
	}

	@Override
	public long getRestrictionTime() {
		return restrictionTime;
	}

	public IStringEvaluator getTemplateEvaluator() {
		return templateEvaluator;
	}

	@Override
	public int getUseCount() {
		return useCount;
	}

	@Override
	public long getUseTime() {
		return System.currentTimeMillis() - getAuthenticationTime();
	}

	protected void handleAuthenticationFailed(Throwable e) {
		if (e instanceof AuthenticationException) {
			AuthenticationException ae = (AuthenticationException) e;
			setAuthenticationPin(Secret.EMPTY);
			triggerEvent(new AuthenticationExceptionEvent(this, ae));
		}
	}

	/**
	 * Increment the number of uses.
	 * 
	 * When the number of uses is tracked at the application the use count must
	 * be incremented.
	 * 
	 */
	protected void incUseCount() {
		// This and the reset in authenticate are the only writes to useCount. Subclasses that
		// track uses must therefore call it once per use for the count limit to take effect.
		this.useCount++;
	}

	public boolean isAuthenticated() {
		return authenticated.get();
	}

	@Override
	public boolean isValid() {
		return !isDisposed();
	}

	protected void licenseBookingAbort() {
		// Both methods act only on the latest reservation and clear it, so a second commit or
		// abort does nothing.
		if (licenseBooking != null) {
			licenseBooking.abort();
			licenseBooking = null;
		}
	}

	protected void licenseBookingCommit() {
		if (licenseBooking != null) {
			licenseBooking.commit();
			licenseBooking = null;
		}
	}

	protected ILicenseWithdrawal licenseReserve()
			throws LicenseException {
		return licenseReserve(1);
	}

	protected ILicenseWithdrawal licenseReserve(int count) {
		// The previous booking reference is replaced; without a license account, both the result
		// and the pending booking are null.
		licenseBooking = null;
		if (getLicenseAccount() != null) {
			licenseBooking = getLicenseAccount().reserve(count);
		}
		return licenseBooking;
	}

	protected void licenseWithdraw() throws LicenseException {
		licenseWithdraw(1);
	}

	protected void licenseWithdraw(int count) {
		if (getLicenseAccount() != null) {
			// Reserves and commits at once without touching the pending-booking field; with no
			// account, nothing is withdrawn.
			getLicenseAccount().reserve(count).commit();
		}
	}

	protected void publish(String subcode) {
		buildAndPublishObservation(subcode, null);
	}

	protected void publish(String subcode, String step) {
		buildAndPublishObservation(subcode, step);
	}

	protected void publishCancel() {
		publish("cancel");
	}

	protected void publishFail(Throwable e) {
		publish("fail");
	}

	protected void publishOk() {
		publish("ok");
	}

	protected void publishPropertyPut(String key, Object value) {
		getPublishProperties().put(key, value);
	}

	protected void publishStart() {
		publish("start");
	}

	protected void sendNotification(INotice notice) {
		((CommonDevice) getDevice()).sendNotification(notice);
	}

	protected void sendNotificationFailed(Throwable e) {
		sendNotification(new Notice(Msg, 30,
				false, "application.failed", getLabel(), e));
	}

	@Override
	public void setAuthenticationPin(Secret authenticationPin) {
		this.authenticationPin = authenticationPin;
	}

	@Override
	public void setAuthenticationPrompt(String authenticationPrompt) {
		this.authenticationPrompt = authenticationPrompt;
	}

	public void setLicenseAccount(ILicenseAccount licenseAccount) {
		// An account can be attached only once: any call after a non-null account throws
		// LicenseException, while assigning null leaves the slot open.
		if (this.licenseAccount != null) {
			throw new LicenseException("license tampering");
		}
		this.licenseAccount = licenseAccount;
	}

	@Override
	public void setPasswordProvider(IPasswordProvider passwordProvider) {
		this.passwordProvider = passwordProvider;
	}

	@Override
	public void setRestrictionCount(int restrictCount) {
		this.restrictionCount = restrictCount;
	}

	@Override
	public void setRestrictionTime(long restrictionTime) {
		this.restrictionTime = restrictionTime;
	}

	protected void validate() throws SecurityApplicationException {
		IApplicationPolicy policy = getDescriptor().getPolicy();
		// no policy=always valid
		if (policy == null) {
			return;
		}
		IValidationResult result = policy.validate(this);
		// forward only error (30) and warning (20) notices
		for (INotice notice : result.getNotices()) {
			if (notice.getSeverity() == 30
					|| notice.getSeverity() == 20) {
				sendNotification(notice);
			}
		}
		// When notices exist, errors are logged and thrown as SecurityApplicationException, while
		// warnings are only logged and validation passes.
		if (!result.getNotices().isEmpty()) {
			String msg = ValidationTools.getSummary(result, 20);
			if (result.hasError()) {
				Log.error(msg);
				throw new SecurityApplicationException(msg);
			} else if (result.hasWarning()) {
				Log.warn(msg);
			}
		}
	}
}

/*
 * Base for security applications bound to a CommonDevice that tracks authentication state, usage
 * limits, license bookings and published observations. authenticate() returns at once when already
 * authenticated; otherwise it runs the subclass conversation from basicAuthenticate(), and on
 * success stamps the time, zeroes the use count and sets the flag. On failure it notifies, may
 * clear the pin and rethrows. checkRestriction() compares the use count and the time elapsed since
 * authentication against the configured limits. License units are reserved into one pending
 * booking that a later commit or abort settles, and publish() sends an Observation built from a
 * code prefix and a shared property map.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.AuthenticationException;
import de.obvara.security.app.AuthenticationExceptionEvent;
import de.obvara.security.app.IApplicationPolicy;
import de.obvara.security.app.SecurityApplicationException;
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
import de.obvara.tools.license.ILicenseAccount;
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

/**
 * An {@link ISecurityApplication} is the base interface that can be used within
 * projects to house project specific implementations of security aware
 * applications.
 * 
 */
public abstract class CommonSecurityApplication extends AbstractSecurityApplication implements
		IStringEvaluator
{
	private static IMessageBundle Msg = PACKAGE.Messages;

	private static final Logger Log = LoggerFactory.getLogger(CommonSecurityApplication.class);

	private IPasswordProvider passwordProvider;

	private String authenticationPrompt;

	/**
	 * Epoch milliseconds of the last successful authentication; -1 until then.
	 */
	private long authenticationTime;

	/**
	 * Atomic so the flag set inside the conversation callback is visible to callers of
	 * isAuthenticated(); cleared by deauthenticate() and basicDispose().
	 */
	private final AtomicBoolean authenticated = new AtomicBoolean(false);

	private Secret authenticationPin;

	/**
	 * Uses since the last successful authentication; raised only by incUseCount() and reset to 0
	 * each time authentication succeeds.
	 */
	private int useCount;

	/**
	 * Maximum number of uses; any value not above 0, such as the default -1, disables the count
	 * check.
	 */
	private int restrictionCount = -1;

	/**
	 * Maximum milliseconds since authentication; any value not above 0 disables the time check.
	 */
	private long restrictionTime = -1;

	private ILicenseAccount licenseAccount;

	/**
	 * Pending reservation from licenseReserve(); set to null after commit, abort or basicReset().
	 */
	private ILicenseWithdrawal licenseBooking;

	/**
	 * Entries persist across publish() calls, so a later publish repeats earlier keys unless they
	 * are overwritten.
	 */
	private final Map<String, Object> publishProperties = new HashMap<>();

	protected CommonSecurityApplication(CommonDevice device) {
		super(device);
		this.authenticationTime = -1;
		this.useCount = 0;
	}

	/**
	 * Authenticate the application. This may result in a series of queries to
	 * pin and password dialogs (and may be in the whole unpredictable in time
	 * and result). The main sideeffect is a successful authentication
	 * 
	 * @return The conversation for authentication
	 */
	@Override
	public IConversation<Void> authenticate() {
		// An existing authentication yields a completed conversation and sends no notification.
		if (isAuthenticated()) {
			return Conversation.completed(null);
		}
		sendNotification(new Notice(Msg, "application.authenticationRequired", getLabel()));
		return basicAuthenticate() //
				.thenAccept(ignore -> {
					// Stamping the time and zeroing useCount restart both restriction windows
					// before the flag is set.
					authenticationTime = System.currentTimeMillis();
					useCount = 0;
					authenticated.set(true);
					sendNotification(new Notice(Msg, "application.authenticationFinished",
							getLabel()));
				}).exceptionally(e -> {
					// The severity 30 notice goes out first; the handler may then clear the pin,
					// and rethrowing keeps the conversation failed for the caller.
					sendNotification(new Notice(Msg, 30, false,
							"application.authenticationFailed", getLabel()));
					handleAuthenticationFailed(e);
					throw Conversation.rethrowable(e);
				});
	}

	/**
	 * The specialized implementation to provide the conversation required for
	 * authentication.
	 * 
	 * @return The conversation for authentication
	 */
	protected IConversation<Void> basicAuthenticate() {
		// The default has nothing to ask, so authenticate() succeeds immediately unless a subclass
		// overrides this.
		return Conversation.completed(null);
	}

	protected void basicDeauthenticate() throws SecurityApplicationException {
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		// Dropping the flag makes the next authenticate() run the full conversation again.
		authenticated.set(false);
	}

	@Override
	protected CommonDevice basicGetDevice() {
		return (CommonDevice) super.basicGetDevice();
	}

	@Override
	protected void basicReset() {
		super.basicReset();
		// Forgets the pending license reservation without committing or aborting it.
		this.licenseBooking = null;
	}

	/**
	 * Returns false once a limit is reached. Example: restrictionCount 3 and useCount 3 give 3 <=
	 * 3, so false; restrictionTime 60000 with 61000 ms elapsed also gives false.
	 */
	protected boolean checkRestriction() {
		if (getRestrictionCount() > 0 && getRestrictionCount() <= getUseCount()) {
			return false;
		}
		if (getRestrictionTime() > 0 && getRestrictionTime() < getUseTime()) {
			return false;
		}
		return true;
	}

	@Override
	public void deauthenticate() throws SecurityApplicationException {
		// The flag is cleared before the subclass hook, so it stays cleared even if
		// basicDeauthenticate() throws.
		this.authenticated.set(false);
		basicDeauthenticate();
	}

	public String expand(String template) {
		if (template == null) {
			return null;
		}
		try {
			// Evaluated with empty args; on an EvaluationException a warning is logged and the
			// unexpanded template is returned.
			return (String) getTemplateEvaluator().evaluate(template, Args.create());
		}
		catch (final EvaluationException e) {
			Log.warn(e.getMessage(), e);
			return template;
		}
	}

	protected Secret getAuthenticationPin() {
		return this.authenticationPin;
	}

	@Override
	public String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	/**
	 * The default prompt that shall be used unless overwritten by
	 * authenticationPrompt property.
	 * 
	 * @return The default prompt.
	 */
	protected String getAuthenticationPromptDefault() {
		return "";
	}

	protected IMessage getAuthenticationPromptExpanded() {
		// An empty configured prompt falls back to the default, which is also exposed to the
		// template as prompt.default, so a custom prompt can embed it.
		String defaultPrompt = getAuthenticationPromptDefault();
		String template = getAuthenticationPrompt();
		if (StringTools.isEmpty(template)) {
			template = defaultPrompt;
		}
		IArgs args = Args.create();
		ArgTools.putPath(args, "prompt.default", defaultPrompt);
		String expanded = TemplateEvaluator.evaluateString(Mode.UNTRUSTED, template, args);
		return LiteralMessage.create(expanded);
	}

	public long getAuthenticationTime() {
		return authenticationTime;
	}

	protected IMessage getAuthenticationTitle() {
		return Msg.getMessage("CommonSecurityApplication.Authentication.title");
	}

	@Override
	public ILicenseAccount getLicenseAccount() {
		return this.licenseAccount;
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		if (passwordProvider == null) {
			// Without an explicit provider, PasswordProvider.get() is called on every access.
			return PasswordProvider.get();
		}
		return passwordProvider;
	}

	/**
	 * The prefix of the message codes used when publishing.
	 * 
	 * @return publish code prefix
	 */
	protected abstract String getPublishCodePrefix();

	/**
	 * The properties to be published
	 * 
	 * @return publish properties
	 */
	protected Map<String, Object> getPublishProperties() {
		return publishProperties;
	}

	/**
	 * Return a string that shall be used to trace publish items from this
	 * application.
	 * 
	 * @return The Observation source
	 */
	protected String getPublishSource() {
		// Example: a provider id p1 and a device id d7 give device.p1.d7.
		return "device." + getDevice().getDeviceProvider().getId() + "." + getDevice().getId();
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
		// Before any authentication the stamp is -1, so this returns the current epoch time plus
		// one.
		return System.currentTimeMillis() - getAuthenticationTime();
	}

	protected void handleAuthenticationFailed(Throwable e) {
		// Only an AuthenticationException clears the pin and fires the event; other failures leave
		// the pin as it is.
		if (e instanceof AuthenticationException) {
			AuthenticationException ae = (AuthenticationException) e;
			// create an empty authentication pin - ensure further logins
			// have
			// to
			// ask for password
			setAuthenticationPin(Secret.EMPTY);
			// Listeners registered for AuthenticationExceptionEvent.ID, such as the factory's
			// cache-clearing listener, react here.
			triggerEvent(new AuthenticationExceptionEvent(this, ae));
		}
	}

	protected void incUseCount() {
		useCount++;
	}

	public boolean isAuthenticated() {
		return authenticated.get();
	}

	@Override
	public boolean isValid() {
		return !isDisposed();
	}

	protected void licenseBookingAbort() {
		// The null check makes repeated calls no-ops once the booking has been aborted.
		if (licenseBooking != null) {
			licenseBooking.abort();
			licenseBooking = null;
		}
	}

	protected void licenseBookingCommit() {
		// The null check makes repeated calls no-ops once the booking has been committed.
		if (licenseBooking != null) {
			licenseBooking.commit();
			licenseBooking = null;
		}
	}

	/**
	 * Reserve a license unit.
	 * 
	 * @return The just reserved unit
	 * 
	 * @throws LicenseException
	 */
	protected ILicenseWithdrawal licenseReserve() throws LicenseException {
		return licenseReserve(1);
	}

	/**
	 * Reserve license units.
	 * 
	 * @return The just reserved units
	 */
	protected ILicenseWithdrawal licenseReserve(int count) {
		// Any earlier pending booking is dropped unsettled; with no license account the result is
		// null and nothing is reserved.
		licenseBooking = null;
		if (getLicenseAccount() != null) {
			licenseBooking = getLicenseAccount().reserve(count);
		}
		return licenseBooking;
	}

	/**
	 * Reserve and commit a license unit.
	 * 
	 * @throws LicenseException
	 */
	protected void licenseWithdraw() throws LicenseException {
		licenseWithdraw(1);
	}

	/**
	 * Reserve and commit license units.
	 */
	protected void licenseWithdraw(int count) {
		// Reserves and commits in one step without touching the pending booking; with no account
		// nothing is withdrawn.
		if (getLicenseAccount() != null) {
			getLicenseAccount().reserve(count).commit();
		}
	}

	protected void publish(String subcode) {
		// The application itself is always published under key app.
		publishPropertyPut("app", this);
		// The message code is prefix.subcode; for example, prefix x with subcode ok gives x.ok.
		Observation.builder() //
				.source(getPublishSource()) //
				.message( //
						Msg.getMessage(getPublishCodePrefix() + "." + subcode)) //
				.putAll(getPublishProperties()) //
				.build().publish();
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

	protected void sendNotification(INotice notice) {
		((CommonDevice) getDevice()).sendNotification(notice);
	}

	protected void sendNotificationFailed(Throwable e) {
		sendNotification(new Notice(Msg, 30, false, "application.failed",
				getLabel(), e));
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
		// Once a non-null account is set, every further call throws, even with the same account.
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

	/**
	 * If a policy is set, validate the application and evtl. send some
	 * notifications.
	 * 
	 * @throws SecurityApplicationException
	 */
	protected void validate() throws SecurityApplicationException {
		// Without a policy there is nothing to validate.
		IApplicationPolicy policy = getDescriptor().getPolicy();
		if (policy == null) {
			return;
		}
		IValidationResult result = policy.validate(this);
		// send notifications
		for (INotice notice : result.getNotices()) {
			// Only notices of severity 30 or 20 are forwarded to the device.
			if (notice.getSeverity() != 30 && notice.getSeverity() != 20) {
				continue;
			}
			sendNotification(notice);
		}
		// check if error or warning exist and give the user decent feedback
		if (!result.getNotices().isEmpty()) {
			// An error aborts with the summary as the exception message; warnings are only logged.
			String summary = ValidationTools.getSummary(result, 20);
			if (result.hasError()) {
				Log.error(summary);
				throw new SecurityApplicationException(summary);
			}
			if (result.hasWarning()) {
				Log.warn(summary);
			}
		}
	}

	/**
	 * Resolves expressions reflectively against this object; evaluate() delegates to it.
	 */
	private final IStringEvaluator basicResolver = new ReflectiveResolver(this);

	/**
	 * Used by expand(): the untrusted expression evaluator and this object, whose evaluate() falls
	 * through to basicResolver, are combined by TaggedStringEvaluator.decorate.
	 */
	private final IStringEvaluator templateEvaluator = TaggedStringEvaluator
			.decorate(new IStringEvaluator[] { ExpressionEvaluator.get(Mode.UNTRUSTED), this });

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		return basicResolver.evaluate(expression, args);
	}

}

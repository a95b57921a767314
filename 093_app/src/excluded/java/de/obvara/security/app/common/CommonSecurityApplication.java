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

/**
 * Basic implementation of security application functionality
 */
public abstract class CommonSecurityApplication extends AbstractSecurityApplication
    implements IStringEvaluator {

  private static final Logger Log = LoggerFactory.getLogger(CommonSecurityApplication.class);

  /**
   * The message bundle class for externalized messages.
   */
  private static final IMessageBundle Msg = PACKAGE.Messages;

  private final AtomicBoolean authenticated = new AtomicBoolean(false);

  private final IStringEvaluator basicResolver = new ReflectiveResolver(this);

  private final IStringEvaluator templateEvaluator = TaggedStringEvaluator
      .decorate(new IStringEvaluator[] { ExpressionEvaluator.get(Mode.UNTRUSTED), this });

  private final Map<String, Object> publishProperties = new HashMap<>();

  private IPasswordProvider passwordProvider;

  private String authenticationPrompt;

  private long authenticationTime;

  private Secret authenticationPin;

  private int useCount;

  private int restrictionCount = -1;

  private long restrictionTime = -1;

  private ILicenseAccount licenseAccount;

  private ILicenseWithdrawal licenseBooking;

  protected CommonSecurityApplication(CommonDevice device) {
    super(device);
    this.authenticationTime = -1;
    this.useCount = 0;
  }

  /**
   * Try to authenticate.
   * <p>
   * </p>
   * If this application is already authenticated, return a completed conversation.
   * <p>
   * On success the authentication time is recorded and the use count is reset. On failure a
   * notification is sent, the failure is handled and the error is rethrown.
   */
  @Override
  public IConversation<Void> authenticate() {
    if (isAuthenticated()) {
      return Conversation.completed(null);
    }
    publishStart("authenticate");
    sendNotification(new Notice(Msg, "application.authenticationRequired", getLabel()));
    return basicAuthenticate().thenAccept(x -> {
      // Recorded before the flag is set, so a reader seeing authenticated also sees the new time
      // and a zero use count.
      authenticationTime = System.currentTimeMillis();
      useCount = 0;
      authenticated.set(true);
      publishOk("authenticate");
      sendNotification(new Notice(Msg, "application.authenticationFinished", getLabel()));
    }).exceptionally(e -> {
      // Severity 30 matches the error severity filtered for in validate.
      sendNotification(
          new Notice(Msg, 30, false, "application.authenticationFailed",
              getLabel()));
      handleAuthenticationFailed(e);
      publishFail(e, "authenticate");
      // Rethrown so callers of the conversation see the original failure after the listeners have
      // been notified.
      throw Conversation.rethrowable(e);
    });
  }

  /**
   * Perform the basic authentication.
   * <p>
   * </p>
   * This method is not normally called directly. Use {@link #authenticate()} instead.
   *
   * @return The promise of performing the action.
   */
  protected IConversation<Void> basicAuthenticate() {
    // noop
    return Conversation.completed(null);
  }

  protected void basicDeauthenticate() throws SecurityApplicationException {
    // stub
  }

  /**
   * Delegate to the superclass and invalidate any authentication information.
   */
  @Override
  protected void basicDispose() {
    super.basicDispose();
    // Disposal drops the authenticated state so a later authenticate call runs basicAuthenticate
    // again.
    authenticated.set(false);
  }

  @Override
  protected CommonDevice basicGetDevice() {
    return (CommonDevice) super.basicGetDevice();
  }

  @Override
  protected void basicReset() {
    super.basicReset();
    // A reset forgets any pending reservation without aborting or committing it.
    licenseBooking = null;
  }

  private void buildAndPublishObservation(String subcode, String operation, String step) {

    // at first, register the values in the map
    publishPropertyPut( "app", this);
    publishPropertyPut( "id", getId());
    publishPropertyPut( "operation", operation);
    publishPropertyPut("subcode", subcode);

    Observation.ObservationBuilder builder = Observation.builder()
        .source(getPublishSource())
        .putAll(getPublishProperties());
    if (step != null) {
      builder.put("step", step);
      // The message key is operation.step.subcode, e.g. "authenticate.x.ok", or operation.subcode,
      // e.g. "authenticate.ok", when there is no step.
      builder.message(Msg.getMessage(operation + "." + step + "." + subcode));
    } else {
      builder.message(Msg.getMessage(operation + "." + subcode));
    }
    builder.build().publish();
  }

  /**
   * Return true if the current usage of the application is within the usage restrictions currently
   * configured.
   * <p>
   * </p>
   *
   * @return true if the current usage of the application is within the usage restrictions currently
   *         configured.
   */
  protected boolean checkRestriction() {
    // A count of zero or below, including the default -1, means no count limit; with a limit of 3,
    // the fourth use after authentication is refused.
    if ((getRestrictionCount() > 0) && (getRestrictionCount() <= getUseCount())) {
      return false;
    }
    // A time of zero or below means no time limit. Before any authentication the time is -1, so
    // the use time is current time plus one and exceeds any limit.
    if (getRestrictionTime() > 0) {
      return getRestrictionTime() >= getUseTime();
    }
    return true;
  }

  @Override
  public void deauthenticate() throws SecurityApplicationException {
    // The flag is cleared first, so the application counts as unauthenticated even if
    // basicDeauthenticate throws.
    authenticated.set(false);
    basicDeauthenticate();
  }

  @Override
  public Object evaluate(String name, IArgs var) throws EvaluationException {
    return basicResolver.evaluate(name, var);
  }

  public String expand(String template) {
    if (template == null) {
      return null;
    }
    try {
      // Expressions run in untrusted mode, and names not handled there fall through to evaluate on
      // this object.
      return (String) getTemplateEvaluator().evaluate(template, Args.create());
    } catch (EvaluationException e) {
      Log.warn(e.getMessage(), e);
      // On an evaluation error the raw template is returned unchanged instead of failing.
      return template;
    }
  }

  /**
   * @return The pin used for authentication.
   */
  protected Secret getAuthenticationPin() {
    return authenticationPin;
  }

  /**
   * @return A hint at context specific authentication operations
   */
  @Override
  public String getAuthenticationPrompt() {
    return authenticationPrompt;
  }

  protected String getAuthenticationPromptDefault() {
    return "";
  }

  protected IMessage getAuthenticationPromptExpanded() {
    String defaultPrompt = getAuthenticationPromptDefault();
    String template = getAuthenticationPrompt();
    // An empty or null prompt falls back to the default, which is also exposed to the template as
    // prompt.default.
    if (StringTools.isEmpty(template)) {
      template = defaultPrompt;
    }
    IArgs hash = Args.create();
    ArgTools.putPath(hash, "prompt.default",defaultPrompt);
    String prompt = TemplateEvaluator.evaluateString(Mode.UNTRUSTED, template, hash);
    return LiteralMessage.create(prompt);
  }

  /**
   * @return The time of the last successful authentication in milliseconds, -1 if none.
   */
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
    if (getDevice() instanceof ILicenseStateSupport) {
      return ((ILicenseStateSupport) getDevice()).getLicenseState();
    }
    return EnumLicenseState.VALID;
  }

  @Override
  public IPasswordProvider getPasswordProvider() {
    // Without an explicit provider, the global one from PasswordProvider.get() is used.
    if (passwordProvider == null) {
      return PasswordProvider.get();
    }
    return passwordProvider;
  }

  protected Map<String, Object> getPublishProperties() {
    return publishProperties;
  }

  protected String getPublishSource() {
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
    // Without any authentication the time is -1, so this is current time plus one.
    return System.currentTimeMillis() - getAuthenticationTime();
  }

  /**
   * Template method to react on authentication errors.
   * <p>
   * </p>
   * For an {@link AuthenticationException} the pin is cleared and an
   * {@link AuthenticationExceptionEvent} is triggered.
   * <p>
   * </p>
   * This method does not execute additional UI operations.
   *
   * @param throwable
   *          The authentication error.
   */
  protected void handleAuthenticationFailed(Throwable throwable) {
    if (throwable instanceof AuthenticationException) {
      AuthenticationException authenticationException = (AuthenticationException) throwable;
      // A failed authentication clears the stored pin so it is not offered again.
      setAuthenticationPin(Secret.EMPTY);
      // propagate to interested listeners
      triggerEvent(new AuthenticationExceptionEvent(this, authenticationException));
    }
  }

  /**
   * Increment the number of times this authentication has been used since the last
   * authentication event.
   */
  protected void incUseCount() {
    useCount++;
  }

  /**
   * @return true if the application may be currently assumed to be authenticated.
   */
  public boolean isAuthenticated() {
    return authenticated.get();
  }

  /**
   * @return true if this application is not yet disposed.
   */
  @Override
  public boolean isValid() {
    return !isDisposed();
  }

  protected void licenseBookingAbort() {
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

  /**
   * Reserve one license.
   *
   * @throws LicenseException
   */
  protected ILicenseWithdrawal licenseReserve() throws LicenseException {
    return licenseReserve(1);
  }

  /**
   * Reserve <code>count</code> licenses.
   *
   * @param count
   *          The number of licenses to be booked.
   */
  protected ILicenseWithdrawal licenseReserve(int count) {
    // Any earlier reservation is dropped without abort or commit; without an account this returns
    // null.
    licenseBooking = null;
    if (getLicenseAccount() != null) {
      licenseBooking = getLicenseAccount().reserve(count);
    }
    return licenseBooking;
  }

  /**
   * Reserve and withdraw one license.
   *
   * @throws LicenseException
   */
  protected void licenseWithdraw() throws LicenseException {
    licenseWithdraw(1);
  }

  /**
   * Reserve and withdraw <code>count</code> licenses.
   *
   * @param count
   *          The number of licenses to be booked.
   */
  protected void licenseWithdraw(int count) {
    if (getLicenseAccount() != null) {
      // Reserve and commit happen together, so nothing is left pending in licenseBooking.
      getLicenseAccount().reserve(count).commit();
    }
  }

  protected void publish(String subcode, String operation) {
    buildAndPublishObservation(subcode, operation, null);
  }

  public void publish(String subcode, String operation, String step) {
    buildAndPublishObservation(subcode, operation, step);
  }

  protected void publishCancel(String operation) {
    publish("cancel", operation);
  }

  protected void publishFail(Throwable t, String operation) {
    publish("fail", operation);
  }

  protected void publishOk(String operation) {
    publish("ok", operation);
  }

  protected void publishPropertyPut(String key, Object o) {
    getPublishProperties().put(key, o);
  }

  protected void publishStart(String operation) {
    publish("start", operation);
  }

  /**
   * Send a notification to listeners
   *
   * @param notice
   *          The notice send.
   */
  protected void sendNotification(INotice notice) {
    ((CommonDevice) getDevice()).sendNotification(notice);
  }

  /**
   * Send a notification about a failed operation
   *
   * @param error
   *          The causing error.
   */
  protected void sendNotificationFailed(Throwable error) {
    sendNotification(new Notice(Msg, 30, false, "application.failed",
        new Object[] { getLabel(), error }));
  }

  /**
   * Set a pin for application authentication.
   *
   * @param pin
   *          The pin value to set.
   */
  @Override
  public void setAuthenticationPin(Secret pin) {
    this.authenticationPin = pin;
  }

  @Override
  public void setAuthenticationPrompt(String prompt) {
    this.authenticationPrompt = prompt;
  }

  /**
   * Set a new license account for this device.
   *
   * @param licenseAccount
   *          The licenseAccount to set.
   */
  public void setLicenseAccount(ILicenseAccount licenseAccount) {
    // An account may be set only once; any second call throws, even one passing null.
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
   * Check the current application against the attached application policy. Errors and warnings
   * are sent as notifications; if the result has an error, a
   * {@link SecurityApplicationException} is thrown.
   *
   * @throws SecurityApplicationException
   */
  protected void validate() throws SecurityApplicationException {
    IApplicationPolicy policy = getDescriptor().getPolicy();
    if (policy == null) {
      return;
    }
    IValidationResult result = policy.validate(this);
    // inform about any findings (for diagnostic and other reasons)
    for (INotice notice : result.getNotices()) {
      // Only severities 30 and 20 are forwarded as notifications; the summary below also uses
      // threshold 20.
      if ((notice.getSeverity() == 30)
          || (notice.getSeverity() == 20)) {
        sendNotification(notice);
      }
    }
    // An empty result neither logs nor throws.
    if (!result.getNotices().isEmpty()) {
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
}

/*
 * Wraps a lower-level ISecurityApplication so it can be used as an application of this framework.
 * Authentication, restriction, use counters, evaluation, adapters and presentation are all
 * forwarded to the wrapped object. Methods that need a specific capability cast the wrapped object
 * to that interface. Optional capabilities are tested with instanceof and fall back to local
 * defaults. Dispose and reset run the inherited step first, then a subclass hook for local state,
 * then the wrapped object. The wrapper counts as disposed when either it or the wrapped object is
 * disposed.
 */
package de.obvara.security.app.common;

import de.obvara.security.app.ApplicationException;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.IRestrictedApplication;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.SecurityApplicationException;
import de.obvara.security.device.IDevice;
import de.obvara.tools.adapter.AdapterTools;
import de.obvara.tools.adapter.IAdapterSupport;
import de.obvara.tools.authenticate.IPasswordProvider;
import de.obvara.tools.conversation.IConversation;
import de.obvara.tools.conversation.impl.Conversation;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.expression.EvaluationException;
import de.obvara.tools.expression.IStringEvaluator;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseAccountSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Objects;

/**
 * This is a base class for sec applications wrapping a low level implementation
 * into an object of this applications framework.
 * 
 */
public abstract class DelegatingSecurityApplication<T extends ISecurityApplication>
		extends AbstractSecurityApplication implements IAdapterSupport,
		IStringEvaluator {

	/**
	 * Never null after construction. The capability-specific methods below require it to implement
	 * the matching interface.
	 */
	private final T wrapped;

	protected DelegatingSecurityApplication(IDevice device, T wrapped) {
		super(device);
		Objects.requireNonNull(wrapped, "wrapped cannot be null");
		this.wrapped = wrapped;
		// If the delegate is already disposed, the wrapper disposes itself at once so it does not
		// appear usable around a dead delegate.
		if (wrapped.isDisposed()) {
			dispose();
		}
	}

	/**
	 * @see de.obvara.security.app.IAuthenticatedApplication#authenticate()
	 */
	@Override
	public IConversation<Void> authenticate() {
		try {
			checkDispose();
		} catch (ApplicationException e) {
			// The exception from the disposed check is returned as a failed conversation, because
			// this method reports errors through its result instead of throwing.
			return Conversation.failed(e);
		}
		// Throws ClassCastException if the wrapped application does not implement
		// IAuthenticatedApplication. The same holds for the other authentication methods, and the
		// restriction methods likewise require IRestrictedApplication.
		return ((IAuthenticatedApplication) wrapped).authenticate();
	}

	/**
	 * Disposes the superclass state first, then the local resources, then the
	 * wrapped application.
	 */
	@Override
	protected void basicDispose() {
		super.basicDispose();
		basicDisposeLocal();
		basicDisposeWrapped();
	}

	/**
	 * Hook for state owned by a subclass. It runs after the inherited dispose and before the
	 * wrapped object is disposed, and is empty by default.
	 */
	protected void basicDisposeLocal() {
	}

	/**
	 * A subclass that overrides this without calling it leaves the wrapped application undisposed.
	 */
	protected void basicDisposeWrapped() {
		wrapped.dispose();
	}

	/**
	 * The fallback label, the class name.
	 */
	protected String basicGetLabel() {
		return getClass().getName();
	}

	@Override
	protected void basicReset() {
		super.basicReset();
		// Reset keeps the same order as dispose: inherited state first, then the local hook, then
		// the wrapped application.
		basicResetLocal();
		basicResetWrapped();
	}

	protected void basicResetLocal() {
	}

	protected void basicResetWrapped() {
		wrapped.reset();
	}

	/**
	 * @see de.obvara.security.app.IAuthenticatedApplication#deauthenticate()
	 */
	@Override
	public void deauthenticate() throws SecurityApplicationException {
		checkDispose();
		((IAuthenticatedApplication) wrapped).deauthenticate();
	}

	/**
	 * If the underlying object is a string evaluator, use it. Otherwise throw
	 * an exception.
	 */
	@Override
	public Object evaluate(final String expression, IArgs args)
			throws EvaluationException {
		if (wrapped instanceof IStringEvaluator) {
			return ((IStringEvaluator) wrapped).evaluate(expression, args);
		}
		// Reached when the wrapped object cannot evaluate strings; the message quotes the
		// expression that was asked for.
		throw new EvaluationException("can't evaluate '" + expression + "'");
	}

	/**
	 * Delegates the adapter lookup to the wrapped object.
	 * 
	 * @see IAdapterSupport#getAdapter(java.lang.Class)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <A> A getAdapter(Class<A> clazz) {
		return (A) AdapterTools.getAdapter(getWrapped(), clazz, null);
	}

	/**
	 * @see de.obvara.security.app.IAuthenticatedApplication#getAuthenticationPrompt()
	 */
	@Override
	public String getAuthenticationPrompt() {
		return ((IAuthenticatedApplication) wrapped).getAuthenticationPrompt();
	}

	/**
	 * @return The detailed description for this sec application
	 */
	@Override
	public String getDescription() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getDescription();
		}
		// Without presentation support, description falls back to getTip, getTip falls back to
		// getLabel, and getLabel ends at basicGetLabel. All three therefore return the class name
		// unless a subclass overrides one of them.
		return getTip();
	}

	/**
	 * @return The icon name for this sec application
	 */
	@Override
	public String getIconName() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getIconName();
		}
		// Null means no icon is available when the delegate has no presentation support.
		return null;
	}

	/**
	 * @return The label for this sec application
	 */
	@Override
	public String getLabel() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getLabel();
		}
		return basicGetLabel();
	}

	/**
	 * @see ILicenseAccountSupport#getLicenseAccount()
	 */
	@Override
	public ILicenseAccount getLicenseAccount() {
		if (wrapped instanceof ILicenseAccountSupport) {
			return ((ILicenseAccountSupport) wrapped).getLicenseAccount();
		}
		// Null when the wrapped object keeps no license account.
		return null;
	}

	/**
	 * @see de.obvara.security.app.IAuthenticatedApplication#getPasswordProvider()
	 */
	@Override
	public IPasswordProvider getPasswordProvider() {
		return ((IAuthenticatedApplication) wrapped).getPasswordProvider();
	}

	/**
	 * @see IRestrictedApplication#getRestrictionCount()
	 */
	@Override
	public int getRestrictionCount() {
		return ((IRestrictedApplication) wrapped).getRestrictionCount();
	}

	/**
	 * @see IRestrictedApplication#getRestrictionTime()
	 */
	@Override
	public long getRestrictionTime() {
		return ((IRestrictedApplication) wrapped).getRestrictionTime();
	}

	/**
	 * @return The tooltip for this sec application
	 */
	@Override
	public String getTip() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getTip();
		}
		return getLabel();
	}

	@Override
	public int getUseCount() {
		return wrapped.getUseCount();
	}

	@Override
	public long getUseTime() {
		return wrapped.getUseTime();
	}

	public T getWrapped() {
		return wrapped;
	}

	/**
	 * @see ISecurityApplication#isDisposed()
	 * @return boolean
	 */
	@Override
	public boolean isDisposed() {
		// Disposing the delegate directly also makes the wrapper report itself as disposed.
		return super.isDisposed() || wrapped.isDisposed();
	}

	/**
	 * @see ISecurityApplication#isValid()
	 */
	@Override
	public boolean isValid() {
		// Checks only this object's own disposed flag and leaves the wrapped object's state to its
		// own isValid, so both must hold.
		return !basicIsDisposed() && wrapped.isValid();
	}

	/**
	 * @see IAuthenticatedApplication#setAuthenticationPin(Secret)
	 */
	@Override
	public void setAuthenticationPin(Secret pPin) {
		((IAuthenticatedApplication) wrapped).setAuthenticationPin(pPin);
	}

	/**
	 * @see IAuthenticatedApplication#setAuthenticationPrompt(String)
	 */
	@Override
	public void setAuthenticationPrompt(String pAuthenticationPrompt) {
		((IAuthenticatedApplication) wrapped)
				.setAuthenticationPrompt(pAuthenticationPrompt);
	}

	/**
	 * @see IAuthenticatedApplication#setPasswordProvider(IPasswordProvider)
	 */
	@Override
	public void setPasswordProvider(IPasswordProvider pPasswordProvider) {
		((IAuthenticatedApplication) wrapped)
				.setPasswordProvider(pPasswordProvider);
	}

	/**
	 * @see IRestrictedApplication#setRestrictionCount(int)
	 */
	@Override
	public void setRestrictionCount(int pRestrictionCount) {
		((IRestrictedApplication) wrapped)
				.setRestrictionCount(pRestrictionCount);
	}

	/**
	 * @see IRestrictedApplication#setRestrictionTime(long)
	 */
	@Override
	public void setRestrictionTime(long pRestrictionTime) {
		((IRestrictedApplication) wrapped).setRestrictionTime(pRestrictionTime);
	}

	@Override
	public String toString() {
		// Without presentation support this prints the fully qualified class name.
		return getLabel();
	}

}

/*
 * Wraps another security application and forwards authentication, restriction, usage, license and
 * presentation calls to it. Dispose and reset run on this object first, then on local state, then
 * on the wrapped app. Authentication and restriction calls cast the wrapped app to the matching
 * interface. Presentation and license calls check the type first and fall back to defaults.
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
import de.obvara.tools.license.EnumLicenseState;
import de.obvara.tools.license.ILicenseAccount;
import de.obvara.tools.license.ILicenseAccountSupport;
import de.obvara.tools.license.ILicenseStateSupport;
import de.obvara.tools.presentation.IPresentationSupport;

import java.util.Objects;

/**
 * To access the application features of an application delegate.
 * 
 */
abstract public class DelegatingSecurityApplication<T extends ISecurityApplication> extends AbstractSecurityApplication
		implements IAdapterSupport, IStringEvaluator {

	private final T wrapped;

	protected DelegatingSecurityApplication(IDevice device, T wrapped) {
		super(device);
		Objects.requireNonNull(wrapped, "wrapped cannot be null");
		this.wrapped = wrapped;
		// A wrapper around an already disposed app starts out disposed itself.
		if (wrapped.isDisposed()) {
			dispose();
		}
	}

	@Override
	public IConversation<Void> authenticate() {
		try {
			// On a disposed wrapper, failure is reported as a failed conversation instead of an
			// exception.
			checkDispose();
		} catch (ApplicationException e) {
			return Conversation.failed(e);
		}
		return ((IAuthenticatedApplication) wrapped).authenticate();
	}

	@Override
	protected void basicDispose() {
		super.basicDispose();
		// Local state is released before the wrapped app, so local cleanup can still use the
		// wrapped app.
		basicDisposeLocal();
		basicDisposeWrapped();
	}

	protected void basicDisposeLocal() {
		// do nothing on default;
	}

	protected void basicDisposeWrapped() {
		wrapped.dispose();
	}

	protected String basicGetLabel() {
		return getClass().getName();
	}

	@Override
	protected void basicReset() {
		super.basicReset();
		basicResetLocal();
		basicResetWrapped();
	}

	protected void basicResetLocal() {
		// do nothing on default;
	}

	protected void basicResetWrapped() {
		wrapped.reset();
	}

	@Override
	public void deauthenticate() throws SecurityApplicationException {
		checkDispose();
		((IAuthenticatedApplication) wrapped).deauthenticate();
	}

	@Override
	public Object evaluate(String expression, IArgs args) throws EvaluationException {
		if (wrapped instanceof IStringEvaluator) {
			return ((IStringEvaluator) wrapped).evaluate(expression, args);
		}
		// Wrapped apps that cannot evaluate expressions make every expression fail here.
		throw new EvaluationException("can't evaluate '" + expression + "'");
	}

	@Override
	public <A> A getAdapter(Class<A> clazz) {
		// Adapter lookup goes to the wrapped app, not to this wrapper, with null as the default.
		return AdapterTools.getAdapter(getWrapped(), clazz, null);
	}

	@Override
	public String getAuthenticationPrompt() {
		return ((IAuthenticatedApplication) wrapped).getAuthenticationPrompt();
	}

	@Override
	public String getDescription() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getDescription();
		}
		// Fallback chain when the wrapped app has no presentation support: description to tip, tip
		// to label, label to class name. It always ends at basicGetLabel.
		return getTip();
	}

	@Override
	public String getIconName() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getIconName();
		}
		return null;
	}

	@Override
	public String getLabel() {
		if (getWrapped() instanceof IPresentationSupport) {
			return ((IPresentationSupport) getWrapped()).getLabel();
		}
		return basicGetLabel();
	}

	@Override
	public ILicenseAccount getLicenseAccount() {
		if (wrapped instanceof ILicenseAccountSupport) {
			return ((ILicenseAccountSupport) wrapped).getLicenseAccount();
		}
		return null;
	}

	@Override
	public EnumLicenseState getLicenseState() {
		if (wrapped instanceof ILicenseStateSupport) {
			return ((ILicenseStateSupport) wrapped).getLicenseState();
		}
		// Wrapped apps without license-state support count as VALID.
		return EnumLicenseState.VALID;
	}

	@Override
	public IPasswordProvider getPasswordProvider() {
		return ((IAuthenticatedApplication) wrapped).getPasswordProvider();
	}

	@Override
	public int getRestrictionCount() {
		return ((IRestrictedApplication) wrapped).getRestrictionCount();
	}

	@Override
	public long getRestrictionTime() {
		return ((IRestrictedApplication) wrapped).getRestrictionTime();
	}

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

	/**
	 * @return Returns the wrapped.
	 */
	public T getWrapped() {
		return wrapped;
	}

	@Override
	public boolean isDisposed() {
		// Disposed if either this wrapper or the wrapped app is disposed.
		return super.isDisposed() || wrapped.isDisposed();
	}

	@Override
	public boolean isValid() {
		// Checks only this wrapper's own disposed flag; the wrapped app's state is covered by its
		// isValid.
		return !basicIsDisposed() && wrapped.isValid();
	}

	@Override
	public void setAuthenticationPin(Secret pin) {
		((IAuthenticatedApplication) wrapped).setAuthenticationPin(pin);
	}

	/**
	 * Set a short message to identify the authentication state.
	 *
	 * @param prompt A message that will be presented together with a password
	 *               prompt.
	 */
	@Override
	public void setAuthenticationPrompt(String prompt) {
		((IAuthenticatedApplication) wrapped).setAuthenticationPrompt(prompt);
	}

	@Override
	public void setPasswordProvider(IPasswordProvider provider) {
		((IAuthenticatedApplication) wrapped).setPasswordProvider(provider);
	}

	@Override
	public void setRestrictionCount(int restrictionCount) {
		((IRestrictedApplication) wrapped).setRestrictionCount(restrictionCount);
	}

	@Override
	public void setRestrictionTime(long restrictionTime) {
		((IRestrictedApplication) wrapped).setRestrictionTime(restrictionTime);
	}

	@Override
	public String toString() {
		// Uses the same presentation fallback as getLabel.
		return getLabel();
	}
}

package de.obvara.cloudsuite.control.security;

import de.obvara.cloudsuite.control.common.DeviceControl;
import de.obvara.security.app.IAuthenticatedApplication;
import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.certificate.IX509PublicKeyCertificate;
import de.obvara.security.device.IDevice;
import de.obvara.security.device.IX509Principal;
import de.obvara.swing.dialog.ExtendedPINDialog;
import de.obvara.tools.activity.CommonActivity;
import de.obvara.tools.crypto.CryptoTools;
import de.obvara.tools.crypto.Secret;
import de.obvara.tools.exception.ExceptionTools;
import de.obvara.tools.functor.Args;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.message.IMessage;
import de.obvara.tools.notice.INotice;
import de.obvara.tools.notice.NoticeTools;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.state.AtomicState;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Activity that authenticates at the security application of a principal and
 * produces a signature.
 */
public abstract class SignatureStep<C extends SignatureControl, A extends ISecurityApplication>
		extends CommonActivity<Void, C> {

	private Secret authenticationPin = Secret.EMPTY;

	private String authenticationPrompt = null;

	private IX509Principal principal;

	private Class<A> securityApplicationClass;

	public SignatureStep(IX509Principal principal,
			Class<A> securityApplicationClass, C parent) {
		super(parent);
		this.principal = principal;
		this.securityApplicationClass = securityApplicationClass;
	}

	@SuppressWarnings("unchecked")
	protected final A createSecurityApplication() throws ObjectCreationException {
		// Identification mode: a proxy whose every method returns null, so dispose does nothing
		// and sign gets an application that produces nothing; execute does not authenticate it.
		if (!hasSubject()) {
			// nothing to sign - use a proxy that does nothing
			A mock = (A) Proxy.newProxyInstance(
					securityApplicationClass.getClassLoader(),
					new Class[]{ securityApplicationClass },
					new InvocationHandler() {

						@Override
						public Object invoke(Object proxy, Method method,
								Object[] args) throws Throwable {
							return null;
						}
					});
			return mock;
		}

		final IX509PublicKeyCertificate x509PublicKeyCertificate = getPrincipal()
				.getX509PublicKeyCertificate();
		IArgs args = Args.create();
		IDevice device = principal.getDevice();
		// The device is given the principal's certificate as signer and the principal itself to
		// pick the application.
		args.put("signerIdentifier", x509PublicKeyCertificate);
		args.put("principal", getPrincipal());
		ISecurityApplication application = (ISecurityApplication) device.createApplication(
				securityApplicationClass.getName(), args);
		// A PIN dialog is always installed; a non-empty PIN given as an argument is set as well so
		// that the prompt can be skipped.
		((IAuthenticatedApplication) application).setPasswordProvider(new ExtendedPINDialog(null));
		((IAuthenticatedApplication) application).setAuthenticationPrompt(getAuthenticationPrompt());
		if (!CryptoTools.isEmpty(getAuthenticationPin())) {
			((IAuthenticatedApplication) application).setAuthenticationPin(getAuthenticationPin());
		}
		return (A) application;
	}

	/**
	 * Authenticate and sign.
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	protected void execute() throws Exception {
		ISecurityApplication application = null;
		try {
			application = createSecurityApplication();
			// With a subject, authentication has to succeed before sign is called; any failure
			// skips sign and finish.
			if (hasSubject()) {
				((IAuthenticatedApplication) application).authenticate().get();
			}
			// now i got PIN, now sign
			sign((A) application);
			finish(null);
		} catch (Exception e) {
			// Exceptions are turned into a failure notice and step failure instead of being
			// rethrown, so execute returns normally.
			failWithNotice(e);
			return;
		} finally {
			// The application is disposed on every path, including failures in authenticate or
			// sign.
			if (application != null) {
				application.dispose();
			}
		}
	}

	protected void failWithNotice(final Exception e) {
		// The exception is unwrapped first so the message is mapped from the root cause; the
		// notice is attached to the principal in the FAILED state.
		Throwable cause = ExceptionTools.unwrap(e);
		IMessage message = DeviceControl.getFromHierarchy(this).mapException(cause);
		NoticeTools.attachActivityNotice(INotice.SEVERITY_ERROR, AtomicState.FAILED, message, getPrincipal());
		fail(cause);
	}

	public IArgs getArgs() {
		return getParent().getArgs();
	}

	/**
	 * @return the authenticationPIN
	 */
	protected Secret getAuthenticationPin() {
		return authenticationPin;
	}

	/**
	 * @return the authenticationPrompt
	 */
	protected String getAuthenticationPrompt() {
		return authenticationPrompt;
	}

	/**
	 * @return the principal
	 */
	protected IX509Principal getPrincipal() {
		return principal;
	}

	/**
	 * Whether the activity has a subject (i.e. has something to sign).
	 * 
	 * @return
	 */
	protected abstract boolean hasSubject();

	/**
	 * @param authenticationPin
	 *            the authenticationPIN to set
	 */
	public void setAuthenticationPin(Secret authenticationPin) {
		this.authenticationPin = authenticationPin;
	}

	/**
	 * @param authenticationPrompt
	 *            the authenticationPrompt to set
	 */
	public void setAuthenticationPrompt(String authenticationPrompt) {
		this.authenticationPrompt = authenticationPrompt;
	}

	/**
	 * Implement the logic to produce a signature.
	 * 
	 * @param application
	 * @throws Exception
	 */
	protected abstract void sign(A application) throws Exception;

}

/*
 * Base for session wrappers that forward to a wrapped security application and track expiry
 * through a replaceable ExpirationPredicate. The constructor installs a default timeout, and
 * initializeExpiration then builds the effective predicate from global license properties and the
 * creation args. Callers touch on use, and the registry polls isExpired and calls disposeReally,
 * the only method here that disposes the wrapped application.
 */
package de.obvara.security.device.session.app;

import de.obvara.security.app.ISecurityApplication;
import de.obvara.security.app.common.DelegatingSecurityApplication;
import de.obvara.security.device.session.device.CommonSessionDevice;
import de.obvara.tools.component.ExpirationPredicate;
import de.obvara.tools.component.ExpireTimeout;
import de.obvara.tools.component.ExpireUsage;
import de.obvara.tools.component.IExpirationSupport;
import de.obvara.tools.functor.ArgTools;
import de.obvara.tools.functor.IArgs;
import de.obvara.tools.license.LicenseEnvironment;
import de.obvara.tools.license.LicenseProperty;
import de.obvara.tools.reflect.ObjectCreationException;
import de.obvara.tools.yalf.api.ILogger;
import de.obvara.tools.yalf.api.Level;

import java.util.List;

/**
 * A wrapper for another ISecurityApplication that supports access validation
 * via an {@link IExpirationSupport}.
 * 
 * @param <T>
 *            The ISecurityApplication type being decorated
 */
abstract public class SessionSecurityApplication<T extends ISecurityApplication>
		extends DelegatingSecurityApplication<T> implements IExpirationSupport {

	/**
	 * A license mechanism to increase expire capabilities
	 */
	final static public String LICPROP_SECURITY_DEVICE_SESSION_EXPIRE = "security.device.session.expire";

	final static private ILogger Log = PACKAGE.Log;
	
	/**
	 * Usage limit of the fallback ExpireUsage, used when no license property yields a predicate;
	 * it is static and mutable, so a change affects every later initialization.
	 */
	protected static int MAX_EXPIRE_USAGE = 2;

	protected static ExpirationPredicate getDefaultExpiration() {
		// a sane default for temporary signer
		return new ExpireTimeout(1000 * 60 * 5);
	}

	private ExpirationPredicate expiration;

	protected SessionSecurityApplication(final CommonSessionDevice device,
			final T baseApp) {
		super(device, baseApp);
		// Gives isExpired and touch a predicate to work with until initializeExpiration replaces
		// it; the value is 1000 * 60 * 5 = 300000.
		this.expiration = new ExpireTimeout(1000 * 60 * 5);
	}

	/**
	 * Left empty so the wrapped application survives a plain dispose call; disposeReally releases
	 * it instead.
	 */
	@Override
	public void dispose() {
	}

	public void disposeReally() {
		Log.log(Level.INFO, this.toString() + " dispose");
		getWrapped().dispose();
	}

	public ExpirationPredicate getExpiration() {
		return this.expiration;
	}

	public void initializeExpiration(IArgs args) {
		// Expiration from license
		List<LicenseProperty> lics = LicenseEnvironment.get()
				.getLicensePropertiesGlobal(
						SessionSecurityApplication.LICPROP_SECURITY_DEVICE_SESSION_EXPIRE);
		ExpirationPredicate licsExpiration = null;
		// Each license value is parsed to args and joined onto the accumulated predicate with
		// createAnd, so the first pass passes null as the second operand; invalid values are
		// logged and leave the accumulator unchanged.
		for (LicenseProperty licProp : lics) {
			String value = licProp.getValue();
			Log.log(Level.TRACE, 
					"license property "
							+ SessionSecurityApplication.LICPROP_SECURITY_DEVICE_SESSION_EXPIRE
							+ ": " + value);
			IArgs valueArgs = ArgTools.toArgs(value);
			try {
				licsExpiration = ExpirationPredicate.createAnd(
						ExpirationPredicate.create(valueArgs, null),
						licsExpiration);
			} catch (ObjectCreationException e) {
				Log.log(Level.WARN, 
						"license property "
								+ SessionSecurityApplication.LICPROP_SECURITY_DEVICE_SESSION_EXPIRE
								+ " invalid", e);
			}
		}
		if (licsExpiration == null) {
			// as default, expire after MAX_EXPIRE_USAGE usages
			licsExpiration = new ExpireUsage(MAX_EXPIRE_USAGE);
		}
		Log.debug("session digest signer expiration license "
				+ licsExpiration);
		// the create always needs a valid reference !!!!
		ExpirationPredicate argsExpiration = null;
		// If the args are invalid, argsExpiration stays null and only the license predicate or the
		// ExpireUsage default reaches createOr. For example, with no license properties and valid
		// args, ExpireUsage(2) is joined with the args predicate, which received
		// getDefaultExpiration as its default.
		try {
			argsExpiration = ExpirationPredicate.create(args, getDefaultExpiration());
			Log.debug("session digest signer expiration args "
					+ argsExpiration);
		} catch (ObjectCreationException e) {
			Log.log(Level.WARN, "expire args invalid", e);
		}
		ExpirationPredicate expiration = ExpirationPredicate.createOr(licsExpiration,
				argsExpiration);
		Log.info("session digest signer expiration effective "
				+ expiration);
		setExpiration(expiration);
	}

	/**
	 * A disposed wrapper reports expired whatever the predicate says, so the registry drops it on
	 * the next lookup.
	 */
	public boolean isExpired() {
		// a disposed application is always expired
		if (isDisposed()) {
			return true;
		} else {
			return expiration.isExpired();
		}
	}

	protected void setExpiration(ExpirationPredicate expiration) {
		assert (expiration != null);
		this.expiration = expiration;
	}

	public void touch() {
		Log.log(Level.INFO, this.toString() + " touch");
		expiration.touch();
	}
}
